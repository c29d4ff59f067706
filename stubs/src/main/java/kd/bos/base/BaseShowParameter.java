// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Opens a base-data form. */
public class BaseShowParameter extends BillShowParameter {
}
