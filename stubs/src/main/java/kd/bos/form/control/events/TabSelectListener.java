// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears tab selections. */
public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
