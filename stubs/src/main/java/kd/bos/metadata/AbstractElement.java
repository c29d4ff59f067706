// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An element of designer metadata: a control of a form, an item of an entity, or a whole metadata.
 * Serializable so that the metadata store can hand out independent copies.
 */
public abstract class AbstractElement implements Serializable {
    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private boolean inherit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }
}
