// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.schedule.form.event;

import java.util.EventObject;

/** A click on a running job's entry. */
public class ClickEventArgs extends EventObject {

    public ClickEventArgs(Object source) {
        super(source);
    }
}
