// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

/** The child panel of an advanced container, which holds the entry grid. */
public class AdvConChildPanelAp extends ControlAp<Object> {
    private String direction;
    private boolean wrap;
    private String alignItems;

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }
}
