/*
 * Decimal field settings whose default value starts at zero instead of null.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

import java.math.BigDecimal;

public class IntegerFieldCfg extends DecimalFieldCfg {
    /**
     * The overridden accessors use only this field, so the parent's own default stays null.
     */
    private BigDecimal defValue = BigDecimal.ZERO;

    @Override
    public BigDecimal getDefValue() {
        return defValue;
    }

    @Override
    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }
}
