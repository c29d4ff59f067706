/*
 * Extends the basedata field settings with two display flags and two string ids that point at
 * other fields. Both flags start false and both ids start null, so no link to another field exists
 * until a setter supplies one.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class AccountFieldCfg extends BasedataFieldCfg {
    // 显示编码+名称
    private boolean displayFullName;
    // 显示已使用科目版本
    private boolean multiVersion;
    // 关联核算期间
    private String refPeriodFieldId;
    // 关联科目表
    private String refAcctTableFieldId;

    public boolean isDisplayFullName() {
        return displayFullName;
    }

    public void setDisplayFullName(boolean displayFullName) {
        this.displayFullName = displayFullName;
    }

    public boolean isMultiVersion() {
        return multiVersion;
    }

    public void setMultiVersion(boolean multiVersion) {
        this.multiVersion = multiVersion;
    }

    public String getRefPeriodFieldId() {
        return refPeriodFieldId;
    }

    public void setRefPeriodFieldId(String refPeriodFieldId) {
        this.refPeriodFieldId = refPeriodFieldId;
    }

    public String getRefAcctTableFieldId() {
        return refAcctTableFieldId;
    }

    public void setRefAcctTableFieldId(String refAcctTableFieldId) {
        this.refAcctTableFieldId = refAcctTableFieldId;
    }
}
