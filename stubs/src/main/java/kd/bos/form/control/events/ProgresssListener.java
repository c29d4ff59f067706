// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears a progress bar's ticks. */
public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
