// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

/** The base of data entities. */
public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
