// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.field;

/** A date-range field's editor (its start and end are two fields of the model). */
public class DateRangeEdit extends FieldEdit {
}
