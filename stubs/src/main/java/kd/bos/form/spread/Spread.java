// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.spread;

import kd.bos.form.control.Control;

/** A spread (worksheet) control; records each command sent to it with its arguments, by command name. */
public class Spread extends Control {

    public void sendCommand(String command, Object args) {
        send(command, args);
    }
}
