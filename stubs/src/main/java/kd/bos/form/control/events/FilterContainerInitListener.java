// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears a filter panel set up. */
public interface FilterContainerInitListener {

    void filterContainerInit(FilterContainerInitEvent e);
}
