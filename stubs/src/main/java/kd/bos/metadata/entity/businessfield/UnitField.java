// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.entity.businessfield;

/** A unit field; materielFieldId is the id of the material field it follows. */
public class UnitField extends BasedataField {
    private String materielFieldId;
    private boolean followUnitToChange;

    public String getMaterielFieldId() {
        return materielFieldId;
    }

    public void setMaterielFieldId(String materielFieldId) {
        this.materielFieldId = materielFieldId;
    }

    public boolean isFollowUnitToChange() {
        return followUnitToChange;
    }

    public void setFollowUnitToChange(boolean followUnitToChange) {
        this.followUnitToChange = followUnitToChange;
    }
}
