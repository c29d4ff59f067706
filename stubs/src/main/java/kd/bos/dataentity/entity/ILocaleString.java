// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

/** A text in several languages. */
public interface ILocaleString {

    String getLocaleValue();
}
