// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.events;

/** Hears clicks on hyperlinks. */
public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
