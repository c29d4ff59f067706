// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** An attachment panel: allowed file extensions (comma separated) and the largest file in MB. */
public class AttachmentPanelAp extends ControlAp<Object> {
    private String extendName;
    private int maxAtmSize;

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public int getMaxAtmSize() {
        return maxAtmSize;
    }

    public void setMaxAtmSize(int maxAtmSize) {
        this.maxAtmSize = maxAtmSize;
    }
}
