// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

import kd.bos.host.Definitions;
import kd.bos.host.MetadataTypes;

/**
 * Entity types by number, built from the entities' definitions; an entity with no definition that the designer
 * saved (a published data table) from its runtime metadata.
 */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        boolean defined = Definitions.exists("entities/" + entityNumber + ".properties");
        MainEntityType saved = defined ? null : MetadataTypes.build(entityNumber);
        return saved != null ? saved : kd.bos.host.EntityTypes.build(entityNumber);
    }
}
