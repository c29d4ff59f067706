// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** The primary key. */
public class PKFieldProp extends DynamicProperty {

    public PKFieldProp(String name) {
        super(name);
        setPropertyType(Long.class);
    }
}
