// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/** A custom (front-end) control; records the data sent to it. */
public class CustomControl extends Control {

    public void setData(Object data) {
        send("data", data);
    }
}
