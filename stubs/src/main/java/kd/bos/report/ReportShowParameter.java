// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

/** Opens a report form. */
public class ReportShowParameter extends FormShowParameter {
}
