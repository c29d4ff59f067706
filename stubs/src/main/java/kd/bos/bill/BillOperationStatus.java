// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.bill;

/** The status of a bill form: new, edit or view. */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
