// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.list.events;

import kd.bos.form.events.SetFilterEvent;

/** Adds filters before a list queries. */
public interface SetFilterListener {

    void setFilter(SetFilterEvent e);
}
