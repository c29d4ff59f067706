/*
 * Text field settings whose overridden max length accessors use a field of their own, which starts
 * at 250.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class TextAreaFieldCfg extends TextFieldCfg {
    private int maxLength = 250;


    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
