/*
 * Builds a table-of-contents tree for a template. Each node carries a UserChatData entry, an int
 * type and an optional outline id, and links to its parent and its direct children. Parent and
 * child links are set separately, so code that builds the tree must keep them consistent; nothing
 * here adds a node to its parent's child list.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板目录树
 */
public class TocNode implements Serializable {
    protected UserChatData chat;
    protected int type;

    // 直接子节点
    protected List<TocNode> childNodes = new ArrayList<>(2);
    // 所属父节点
    protected TocNode parentNode = null;
    protected Long outlineId;

    /**
     * Leaves outlineId null; use the four-argument constructor when an outline id is known.
     */
    public TocNode(int type, UserChatData chat, TocNode parentNode) {
        this.type = type;
        this.chat = chat;
        this.parentNode = parentNode;
    }

    public TocNode(int type, UserChatData chat, TocNode parentNode, Long outlineId) {
        this.type = type;
        this.chat = chat;
        this.parentNode = parentNode;
        this.outlineId = outlineId;
    }

    public void setChat(UserChatData chat) {
        this.chat = chat;
    }

    public UserChatData getChat() {
        return this.chat;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setChildNodes(List<TocNode> childNodes) {
        // A null argument becomes a fresh empty list, so callers can iterate getChildNodes without
        // a null check.
        if (childNodes == null) {
            this.childNodes = new ArrayList<>(2);
        } else {
            this.childNodes = childNodes;
        }

    }

    public List<TocNode> getChildNodes() {
        return this.childNodes;
    }

    public void setParentNode(TocNode node) {
        this.parentNode = node;
    }

    public TocNode getParentNode() {
        return this.parentNode;
    }

    public void setOutlineId(Long outlineId) {
        this.outlineId = outlineId;
    }

    public Long getOutlineId() {
        return outlineId;
    }
}
