// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The type of a bill, base data or entry. */
public class EntityType extends DynamicObjectType {

    public EntityType(String name, String rootName) {
        super(name, rootName);
    }
}
