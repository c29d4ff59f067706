// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

/** An advanced container: summary panel, toolbar and child panel around an entry. */
public class AdvConAp extends ContainerAp<Object> {
    private boolean hidden;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
