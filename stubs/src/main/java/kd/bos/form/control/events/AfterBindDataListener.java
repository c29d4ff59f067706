// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Hears that a control has bound its data. */
public interface AfterBindDataListener {

    void afterBindData(EventObject e);
}
