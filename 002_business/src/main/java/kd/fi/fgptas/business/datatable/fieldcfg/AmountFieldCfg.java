/*
 * Decimal field settings extended with the id of a currency field and a precision type code. The
 * currency field id starts null and the precision type starts at 0; everything else comes from
 * DecimalFieldCfg.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：AmountFieldCfg
 * @description：金额字段配置
 *
 */
public class AmountFieldCfg extends DecimalFieldCfg {
    // 参照币别
    private String currencyFieldId;
    // 精度类型
    private int amountPrecisionType = 0;

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    public int getAmountPrecisionType() {
        return amountPrecisionType;
    }

    public void setAmountPrecisionType(int amountPrecisionType) {
        this.amountPrecisionType = amountPrecisionType;
    }
}
