// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.commonfield;

/** A combo field that takes several values. */
public class MulComboField extends ComboField {
    private String selectedItemStyle;

    public String getSelectedItemStyle() {
        return selectedItemStyle;
    }

    public void setSelectedItemStyle(String selectedItemStyle) {
        this.selectedItemStyle = selectedItemStyle;
    }
}
