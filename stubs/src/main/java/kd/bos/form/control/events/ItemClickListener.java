// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears clicks on the items of a toolbar or menu. */
public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
