// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

/** The toolbar of an advanced container. */
public class AdvConToolbarAp extends ControlAp<Object> {
}
