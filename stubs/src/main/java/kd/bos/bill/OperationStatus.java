// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.bill;

/** The status a bill form opens in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
