/*
 * Settings for a drop-down field: a list of ComboItem options, a default value held as a string,
 * and a value check flag that starts false. The multi-select and bill status field classes reuse
 * all of it.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.ComboItem;

public class ComboFieldCfg extends FieldApCfg{
    // 选项
    protected List<ComboItem> items = new ArrayList<>();
    // 默认值
    private String defValue;
    // 数值校验
    private boolean comboValueCheck = false;

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public boolean isComboValueCheck() {
        return comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    /**
     * Appends to the current list with no duplicate check; after setItems(null) this throws
     * NullPointerException.
     */
    public void addItems(ComboItem comboItem){
        this.items.add(comboItem);
    }
}
