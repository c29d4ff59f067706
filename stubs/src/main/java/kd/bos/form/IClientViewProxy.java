// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form;

/** Sends actions (such as a download) to the client. */
public interface IClientViewProxy {

    void addAction(String action, Object param);
}
