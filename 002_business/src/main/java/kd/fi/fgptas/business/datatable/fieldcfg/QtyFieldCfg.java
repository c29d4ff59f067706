/*
 * Decimal field settings plus a string id naming a unit field; it is null until set.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class QtyFieldCfg extends DecimalFieldCfg {
    private String unitFieldId;

    public String getUnitFieldId() {
        return unitFieldId;
    }

    public void setUnitFieldId(String unitFieldId) {
        this.unitFieldId = unitFieldId;
    }
}
