// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractElement;

/**
 * A control of a form's design: its place (parent and index), whether it is hidden, and in which states
 * it is locked or visible (comma-separated states such as "new,edit").
 *
 * @param <T> the kind of runtime control the element stands for; the stand-in builds no runtime controls
 */
public abstract class ControlAp<T> extends AbstractElement {
    private int index;
    private boolean invisible;
    private String lock;
    private String visible;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
