// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

/** A button of an advanced container's toolbar; runs the operation operationKey. */
public class AdvConBarItemAp extends ControlAp<Object> {
    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
