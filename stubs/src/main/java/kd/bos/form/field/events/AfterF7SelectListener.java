// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field.events;

/** Hears picks in a base-data field's pick list. */
public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent e);
}
