// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.form.container;

/** A field-set panel: a group of header fields. */
public class FieldsetPanelAp extends ContainerAp<Object> {
}
