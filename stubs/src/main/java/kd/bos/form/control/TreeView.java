// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/** A tree: records its nodes; a node click (the code's or the user's) goes to its listeners. */
public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void deleteAllNodes() {
        nodes.clear();
        send("nodes", nodes);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        send("nodes", nodes);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void treeNodeClick(String parentId, String nodeId) {
        send("focus", nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(clickListeners)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }
}
