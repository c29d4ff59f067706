// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

/** A text field's editor; its button's clicks reach the click listeners (the host fires them with {@code click}). */
public class TextEdit extends FieldEdit {

    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
