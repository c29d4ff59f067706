// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form;

/** The look of a confirm box. */
public enum ConfirmTypes {
    Default, Save, Delete, Wait, Query
}
