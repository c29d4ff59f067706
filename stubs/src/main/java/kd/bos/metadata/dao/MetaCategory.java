// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.dao;

/** The kind of a piece of designer metadata. */
public enum MetaCategory {
    Form,
    Entity
}
