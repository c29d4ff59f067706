// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.operation;

import java.io.Serializable;

/** The parameter of an entry operation: the id of the entry entity it acts on. */
public class EntryOpParameter implements Serializable {
    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
