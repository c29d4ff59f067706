// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A date and time field. */
public class DateTimeProp extends DynamicProperty {

    public DateTimeProp(String name) {
        super(name);
        setPropertyType(java.util.Date.class);
    }
}
