// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

/** Entity types by number, built from the entities' definitions. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return kd.bos.host.EntityTypes.build(entityNumber);
    }
}
