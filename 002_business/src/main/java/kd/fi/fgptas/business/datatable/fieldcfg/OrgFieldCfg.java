/*
 * Extends the basedata field settings with an organisation-function string and an integer f7Style,
 * which are null and 0 until set.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class OrgFieldCfg extends BasedataFieldCfg{
    private String orgFuncs;
    private int f7Style;


    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    public int getF7Style() {
        return f7Style;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }
}
