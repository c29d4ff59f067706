// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

/** Hears clicks on tree nodes. */
public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent evt);
}
