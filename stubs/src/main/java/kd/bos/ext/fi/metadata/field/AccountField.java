// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.ext.fi.metadata.field;

import kd.bos.metadata.entity.businessfield.BasedataField;

/** An account field; refPeriodFieldId and refAcctTableFieldId are the ids of the period and account-table fields it follows. */
public class AccountField extends BasedataField {
    private String refPeriodFieldId;
    private String refAcctTableFieldId;
    private boolean displayFullname;
    private boolean multiVersion;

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

    public boolean isDisplayFullname() {
        return displayFullname;
    }

    public void setDisplayFullname(boolean displayFullname) {
        this.displayFullname = displayFullname;
    }

    public boolean isMultiVersion() {
        return multiVersion;
    }

    public void setMultiVersion(boolean multiVersion) {
        this.multiVersion = multiVersion;
    }
}
