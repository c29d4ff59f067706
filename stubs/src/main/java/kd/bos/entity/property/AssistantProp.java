// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

/** An assistant-data field. */
public class AssistantProp extends BasedataProp {
    private String asstTypeId;

    public AssistantProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The assistant-data type (group) whose items the field offers. */
    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }
}
