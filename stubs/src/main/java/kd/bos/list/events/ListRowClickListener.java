// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.list.events;

/** Hears row clicks in a list. */
public interface ListRowClickListener {

    void listRowClick(ListRowClickEvent e);
}
