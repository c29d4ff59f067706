// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntryType;

/** An entry: its rows are of its item type. */
public class EntryProp extends DynamicComplexProperty {

    public EntryProp(String name, EntryType itemType) {
        super(name);
        setComplexType(itemType);
        setPropertyType(DynamicObjectCollection.class);
    }

    public EntryType getItemType() {
        return (EntryType) getComplexType();
    }
}
