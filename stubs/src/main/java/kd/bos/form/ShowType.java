// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form;

/** Where a form opens. */
public enum ShowType {
    Modal, NonModal, MainNewTabPage, NewTabPage, NewWindow, InContainer, InCurrentForm, Floating, IFrame, ConfirmPopover
}
