// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

/** The type of an entry's rows. */
public class EntryType extends EntityType {

    public EntryType(String name, String rootName) {
        super(name, rootName);
    }
}
