// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

/** A label; records its text. */
public class Label extends Control {

    public void setText(String text) {
        send("text", text);
    }
}
