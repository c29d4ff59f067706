// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A filter panel is set up. */
public class FilterContainerInitEvent extends EventObject {

    public FilterContainerInitEvent(Object source) {
        super(source);
    }
}
