// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

/** A text field's editor. */
public class TextEdit extends FieldEdit {
}
