// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** An entry grid control; entryId is the id of the entry entity it shows. */
public class EntryAp extends ControlAp<Object> {
    private String entryId;
    private boolean showSeq;
    private boolean showSelChexkbox;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }
}
