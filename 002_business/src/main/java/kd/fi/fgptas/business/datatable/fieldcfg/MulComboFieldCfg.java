/*
 * Drop-down settings extended with one string for how selected items are shown, which starts as
 * the value text.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class MulComboFieldCfg extends ComboFieldCfg {
    // 已选项显示方式
    private String selectedItemStyle = "text";

    public String getSelectedItemStyle() {
        return selectedItemStyle;
    }

    public void setSelectedItemStyle(String selectedItemStyle) {
        this.selectedItemStyle = selectedItemStyle;
    }
}
