// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * A tree: records the nodes sent to it (a node sent again replaces the one of its id; a new node goes under its
 * parent where the tree has it) and the focused node; a node
 * click (the code's or the user's) and a drag (the user's) go to its listeners.
 */
public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeDragListener> dragListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focus;

    public void addTreeNodeDragListener(TreeNodeDragListener listener) {
        dragListeners.add(listener);
    }

    public void focusNode(TreeNode node) {
        focus = node;
        send("focus", node == null ? null : node.getId());
    }

    /** The focused node as the client reports it. */
    public TreeState getTreeState() {
        if (focus == null) {
            return new TreeState(null);
        }
        Map<String, Object> node = new HashMap<>();
        node.put("id", focus.getId());
        node.put("parentid", focus.getParentid());
        node.put("text", focus.getText());
        node.put("isParent", focus.getChildren() != null && !focus.getChildren().isEmpty());
        return new TreeState(node);
    }

    public void updateNode(TreeNode node) {
        put(node);
        send("nodes", nodes);
    }

    private void put(TreeNode node) {
        if (replace(nodes, node)) {
            return;
        }
        for (TreeNode n : nodes) {
            TreeNode parent = node.getParentid() == null ? null : n.getTreeNode(node.getParentid());
            if (parent != null) {
                parent.addChild(node);
                return;
            }
        }
        nodes.add(node);
    }

    private static boolean replace(List<TreeNode> list, TreeNode node) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getId().equals(node.getId())) {
                list.set(i, node);
                return true;
            }
            if (replace(list.get(i).getChildren(), node)) {
                return true;
            }
        }
        return false;
    }

    public void deleteNode(String nodeId) {
        nodes.removeIf(n -> nodeId.equals(n.getId()));
        for (TreeNode n : nodes) {
            n.deleteChildNode(nodeId);
        }
        send("nodes", nodes);
    }

    /** Host side: the user drags a node to another parent. */
    public void dragNode(String nodeId, String fromParentId, String toParentId) {
        for (TreeNodeDragListener l : new ArrayList<>(dragListeners)) {
            l.treeNodeDragged(new TreeNodeDragEvent(this, nodeId, fromParentId, toParentId));
        }
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void deleteAllNodes() {
        nodes.clear();
        send("nodes", nodes);
    }

    public void addNode(TreeNode node) {
        put(node);
        send("nodes", nodes);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void treeNodeClick(String parentId, String nodeId) {
        send("focus", nodeId);
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(nodeId);
            if (found != null) {
                focus = found;
            }
        }
        for (TreeNodeClickListener l : new ArrayList<>(clickListeners)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }
}
