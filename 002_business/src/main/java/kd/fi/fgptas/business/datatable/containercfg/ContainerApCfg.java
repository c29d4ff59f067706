/*
 * Base settings shared by the container kinds: an id, a parent id, a key, a display name, a hidden
 * flag, a position index and two FieldApCfg lists. Each instance gets a fresh id from Uuid16 when
 * it is built, and the parent id starts at a fixed default. Subclasses override the key and name
 * setters to derive their own values from these.
 */
package kd.fi.fgptas.business.datatable.containercfg;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.Uuid16;
import kd.fi.fgptas.business.datatable.fieldcfg.FieldApCfg;

/**
 * @className：ContainerApCfg
 * @description：容器配置
 */
public class ContainerApCfg {
    /**
     * Fixed parent id given to every new instance until setParentId replaces it.
     */
    private static final String DEFAULT_PARENT_ID = "sb5ReliwR1";

    private String id = Uuid16.create().toString();
    private String parentId = DEFAULT_PARENT_ID;
    private String containerApKey;
    private LocaleString name;
    private boolean hidden;
    /**
     * The index starts at 0 and hidden starts false when never set.
     */
    private int index;
    /**
     * Both lists start null, not empty, so they must be set before anything adds to them or
     * iterates them; the setters keep the given list itself.
     */
    private List<FieldApCfg> fieldCfgLi;
    private List<FieldApCfg> delFieldCfgLi;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getContainerApKey() {
        return containerApKey;
    }

    public void setContainerApKey(String containerApKey) {
        this.containerApKey = containerApKey;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public List<FieldApCfg> getFieldCfgLi() {
        return fieldCfgLi;
    }

    public void setFieldCfgLi(List<FieldApCfg> fieldCfgLi) {
        this.fieldCfgLi = fieldCfgLi;
    }

    public List<FieldApCfg> getDelFieldCfgLi() {
        return delFieldCfgLi;
    }

    public void setDelFieldCfgLi(List<FieldApCfg> delFieldCfgLi) {
        this.delFieldCfgLi = delFieldCfgLi;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
