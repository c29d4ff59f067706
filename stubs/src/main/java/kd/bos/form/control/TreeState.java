// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control;

import java.util.Map;

/** What a tree shows: its focused node (id, parentid, text, isParent). */
public class TreeState {
    private final Map<String, Object> focusNode;

    public TreeState(Map<String, Object> focusNode) {
        this.focusNode = focusNode;
    }

    public Map<String, Object> getFocusNode() {
        return focusNode;
    }

    public String getFocusNodeId() {
        return focusNode == null ? null : (String) focusNode.get("id");
    }
}
