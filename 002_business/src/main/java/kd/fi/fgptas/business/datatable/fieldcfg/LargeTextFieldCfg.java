/*
 * Text field settings whose maximum length starts at 255, kept in its own field that the
 * overridden accessors read and write.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class LargeTextFieldCfg extends TextFieldCfg{
    // 最大长度
    private int maxLength = 255;

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
