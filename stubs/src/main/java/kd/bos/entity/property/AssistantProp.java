// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

/** An assistant-data field. */
public class AssistantProp extends BasedataProp {

    public AssistantProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
