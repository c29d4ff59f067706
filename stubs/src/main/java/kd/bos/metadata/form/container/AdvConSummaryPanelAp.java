// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

/** The summary panel of an advanced container. */
public class AdvConSummaryPanelAp extends ControlAp<Object> {
}
