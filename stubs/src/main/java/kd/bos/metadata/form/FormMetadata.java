// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * The design of a form: a live list of controls, the id of the entity it edits, the ids of the templates it
 * inherits from (inheritPath, comma separated) and its development type. The key is the form's number.
 */
public class FormMetadata extends AbstractMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private String entityId;
    private String inheritPath;
    private String devType;
    private EntityMetadata entityMetadata;
    private MetaBuildContext buildContext;

    /** The controls, as a live list: what is added to or removed from it is added to or removed from the form. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The control with that id, or null. */
    public ControlAp<?> getItem(String id) {
        if (id == null) {
            return null;
        }
        for (ControlAp<?> item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /** Binds the entity design that this form edits; buildDesignMeta carries it along. */
    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public void setBuildContext(MetaBuildContext buildContext) {
        this.buildContext = buildContext;
    }

    /**
     * The design data that DesignerData saves: a snapshot of this form and of its bound entity as they are
     * now. Keys: "id", "number" (the key), "name", "entityId", "modelType", "bizappId", "isv", "parentId",
     * "inheritPath", "devType", "lang", "formMetadata" (a copy of this form) and "entityMetadata" (a copy of
     * the bound entity, or null when none is bound). Later changes to this form do not change the snapshot.
     */
    public Map<String, Object> buildDesignMeta(String lang) {
        FormMetadata form = (FormMetadata) copy();
        Map<String, Object> data = new HashMap<>();
        data.put("id", form.getId());
        data.put("number", form.getKey());
        data.put("name", form.getName());
        data.put("entityId", form.getEntityId());
        data.put("modelType", form.getModelType());
        data.put("bizappId", form.getBizappId());
        data.put("isv", form.getIsv());
        data.put("parentId", form.getParentId());
        data.put("inheritPath", form.getInheritPath());
        data.put("devType", form.getDevType());
        data.put("lang", lang);
        data.put("formMetadata", form);
        data.put("entityMetadata", form.entityMetadata);
        return data;
    }
}
