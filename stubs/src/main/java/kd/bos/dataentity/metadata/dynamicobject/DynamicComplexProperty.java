// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

/** A property whose value is a data entity of another type. */
public class DynamicComplexProperty extends DynamicProperty {
    private IDataEntityType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name) {
        super(name);
    }

    public IDataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }
}
