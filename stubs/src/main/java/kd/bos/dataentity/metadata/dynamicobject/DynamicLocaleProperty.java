// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

/** A multi-language text property. */
public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name) {
        super(name);
    }
}
