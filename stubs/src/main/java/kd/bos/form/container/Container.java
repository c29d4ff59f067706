// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.container;

import kd.bos.form.control.Control;

/** A panel that holds other controls. */
public class Container extends Control {
    private final java.util.List<java.util.Map<String, Object>> added = new java.util.ArrayList<>();

    /** Adds controls (as their designer metadata) to the panel; recorded. */
    public void addControls(java.util.List<java.util.Map<String, Object>> controls) {
        added.addAll(controls);
        send("controls", added);
    }
}
