// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A decimal field. */
public class DecimalProp extends DynamicProperty {

    public DecimalProp(String name) {
        super(name);
        setPropertyType(java.math.BigDecimal.class);
    }
}
