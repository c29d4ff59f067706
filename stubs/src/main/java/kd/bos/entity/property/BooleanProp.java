// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A check box. */
public class BooleanProp extends DynamicProperty {

    public BooleanProp(String name) {
        super(name);
        setPropertyType(Boolean.class);
    }
}
