// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.container;

import kd.bos.form.control.Control;

/** A panel that holds other controls. */
public class Container extends Control {
}
