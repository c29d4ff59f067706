/*
 * Text field configuration that adds length limits, a default value and an input style to the base
 * field settings.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：TextFieldCfg
 * @description：文本字段配置
 */
public class TextFieldCfg extends FieldApCfg {
    // 最小长度
    private int minLength;
    // 最大长度
    private int maxLength = 50;
    // 默认值
    private String defValue;
    // 输入方式
    private int editStyle;

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Unless set, the maximum length is 50 and the minimum is 0, and each setter stores its value
     * as given.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public int getEditStyle() {
        return editStyle;
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }
}
