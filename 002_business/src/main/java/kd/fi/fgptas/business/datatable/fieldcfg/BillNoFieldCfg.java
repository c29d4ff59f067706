/*
 * Text field settings whose maximum length starts at 30, kept in its own field that the overridden
 * accessors read and write.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class BillNoFieldCfg extends TextFieldCfg {
    private int maxLength = 30;

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
