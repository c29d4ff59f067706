/*
 * Basedata field settings with a string id naming a material field and a followUnitToChange flag.
 * The id starts null, but the flag starts true, so it stays on unless a caller clears it.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class UnitFieldCfg extends BasedataFieldCfg{
    private String materielFieldId;
    private boolean followUnitToChange = true;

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
