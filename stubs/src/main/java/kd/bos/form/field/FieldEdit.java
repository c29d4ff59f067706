// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The editor of a field. */
public class FieldEdit extends Control {

    public void setVisible(String fieldKey, boolean visible) {
        getView().setVisible(visible, getKey());
    }

    public void setMustInput(boolean mustInput) {
        send("mustInput", mustInput);
    }

    public void setEnable(String fieldKey, boolean enable, int row) {
        getView().setEnable(enable, getKey());
    }
}
