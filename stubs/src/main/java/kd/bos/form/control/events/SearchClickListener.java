// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears a filter panel's search. */
public interface SearchClickListener {

    void click(SearchClickEvent e);
}
