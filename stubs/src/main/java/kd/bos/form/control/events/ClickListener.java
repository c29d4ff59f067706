// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Hears clicks on a control. */
public interface ClickListener {

    default void click(EventObject evt) {
    }
}
