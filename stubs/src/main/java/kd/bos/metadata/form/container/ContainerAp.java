// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

/** A container control: what a field-set panel and an advanced container both set. */
public abstract class ContainerAp<T> extends ControlAp<T> {
    private boolean collapsible;
    private String backColor;
    private Style style;
    private int grow;
    private int shrink;

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }
}
