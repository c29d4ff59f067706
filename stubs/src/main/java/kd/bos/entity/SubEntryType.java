// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

/** The type of a sub-entry's rows (an entry within an entry). */
public class SubEntryType extends EntryType {

    public SubEntryType(String name, String rootName) {
        super(name, rootName);
    }
}
