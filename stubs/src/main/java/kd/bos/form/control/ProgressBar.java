// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

/** A progress bar: while started, the host's ticks ask its listeners for the progress, which it records. */
public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean running;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        running = true;
        send("running", true);
    }

    public void stop() {
        running = false;
        send("running", false);
    }

    public void setPercent(int percent) {
        send("percent", percent);
    }

    public boolean isRunning() {
        return running;
    }

    /** Host side: the client's timer ticks. */
    public void tick() {
        if (!running) {
            return;
        }
        ProgressEvent e = new ProgressEvent(this);
        for (ProgresssListener l : new ArrayList<>(listeners)) {
            l.onProgress(e);
        }
        send("percent", e.getProgress());
    }
}
