// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata;

/** A property of a data entity type. */
public interface IDataEntityProperty {

    String getName();
}
