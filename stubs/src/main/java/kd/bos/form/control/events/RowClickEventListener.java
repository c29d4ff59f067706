// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears row clicks on a grid. */
public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
