// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears tree nodes dragged. */
public interface TreeNodeDragListener {

    void treeNodeDragged(TreeNodeDragEvent evt);
}
