// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.bill;

/** Marks the plug-in of a bill form. */
public interface IBillPlugin {
}
