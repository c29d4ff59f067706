/*
 * Numeric field settings shared by the amount and integer field classes: precision and scale, two
 * display flags for zero values, a default value, a data scope string and an allow-null flag.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

import java.math.BigDecimal;

public class DecimalFieldCfg extends FieldApCfg {
    /**
     * Precision defaults to 23 and scale to 10; the setters accept any int with no range check.
     */
    private int precision = 23;
    private int scale = 10;
    private boolean zeroShow;
    /**
     * Starts null here; IntegerFieldCfg keeps its own default field, which starts at zero,
     * instead.
     */
    private BigDecimal defValue;
    // 数据范围
    private String dataScope;
    /**
     * noDisplayScaleZero and enableNull start false, like zeroShow.
     */
    private boolean noDisplayScaleZero;
    private boolean enableNull;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public BigDecimal getDefValue() {
        return defValue;
    }

    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }
}
