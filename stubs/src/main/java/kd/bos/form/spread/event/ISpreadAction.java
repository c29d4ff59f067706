// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.spread.event;

/** The service a form registers to answer its spread control's actions. */
public interface ISpreadAction {
}
