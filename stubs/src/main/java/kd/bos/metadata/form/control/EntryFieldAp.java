// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.control;

/** A field control (a column) of an entry grid. */
public class EntryFieldAp extends FieldAp {
}
