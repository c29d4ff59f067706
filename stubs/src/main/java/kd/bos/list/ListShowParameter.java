// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens the list of a bill or base data. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean showApproved = true;
    private boolean lookUp;
    private kd.bos.entity.filter.FilterParameter listFilterParameter = new kd.bos.entity.filter.FilterParameter();

    /** The filters the list opens with. */
    public kd.bos.entity.filter.FilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }
}
