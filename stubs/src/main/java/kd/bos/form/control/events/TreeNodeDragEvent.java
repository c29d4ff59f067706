// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A tree node was dragged from one parent to another. */
public class TreeNodeDragEvent extends EventObject {
    private final Object nodeId;
    private final Object fromParentId;
    private final Object toParentId;

    public TreeNodeDragEvent(Object source, Object nodeId, Object fromParentId, Object toParentId) {
        super(source);
        this.nodeId = nodeId;
        this.fromParentId = fromParentId;
        this.toParentId = toParentId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public Object getFromParentId() {
        return fromParentId;
    }

    public Object getToParentId() {
        return toParentId;
    }
}
