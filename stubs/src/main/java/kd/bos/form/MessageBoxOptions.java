// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form;

/** The buttons of a confirm box. */
public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel, None
}
