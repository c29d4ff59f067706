// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

/** A combo (drop-down) field with its items. */
public class ComboField extends Field<Object> {
    private List<ComboItem> items = new ArrayList<>();
    private String defValue;
    private boolean comboValueCheck;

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
}
