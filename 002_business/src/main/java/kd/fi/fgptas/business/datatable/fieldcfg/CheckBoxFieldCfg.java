/*
 * Settings for a check box field: a show style code that starts at 0 and a default checked state
 * that starts false.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class CheckBoxFieldCfg extends FieldApCfg {

    private int showStyle = 0;
    private boolean defValue;

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public boolean isDefValue() {
        return defValue;
    }

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }
}
