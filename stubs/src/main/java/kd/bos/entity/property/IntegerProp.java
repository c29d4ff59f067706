// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An integer field. */
public class IntegerProp extends DynamicProperty {

    public IntegerProp(String name) {
        super(name);
        setPropertyType(Integer.class);
    }
}
