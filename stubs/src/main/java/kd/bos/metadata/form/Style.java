// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form;

import java.io.Serializable;

/** The style of a control: its margins. */
public class Style implements Serializable {
    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
