/*
 * Basedata field settings with one integer f7Style, which is 0 until set.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class UserFieldCfg extends BasedataFieldCfg{
    private int f7Style;

    public int getF7Style() {
        return f7Style;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }
}
