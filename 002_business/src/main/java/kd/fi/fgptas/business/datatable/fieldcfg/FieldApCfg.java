/*
 * Base configuration for a generated field: key, multilingual name, display index, flags for
 * hidden, required, preset and immediate update, and lock and visibility settings held as strings.
 * TextFieldCfg extends it with text-specific settings.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.Uuid16;

/**
 * @className：FieldApCfg
 * @description：字段配置（各类字段配置的基类）
 */
public class FieldApCfg {
    // 字段id，创建时生成，字段和字段控件共用
    private String id = Uuid16.create().toString();
    private String key;
    private LocaleString name;
    /**
     * The position starts at 0 when it is not set.
     */
    private int index;
    // 是否隐藏
    private boolean hidden;
    // 是否必录
    private boolean mustInput;
    // 是否预置字段
    private boolean preset;
    // 是否即时触发值更新
    private boolean fireUpdEvt;
    // 锁定性
    private String lock;
    // 可见性
    private String visible;

    /**
     * The id is generated once when the object is created and has no setter, so every new
     * configuration object gets a new id.
     */
    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
