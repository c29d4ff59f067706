/*
 * Adds two boolean flags to the inherited text field settings; both stay false until their setters
 * are called.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class MuliLangTextFieldCfg extends TextFieldCfg {
    private boolean mutiLine;
    private boolean gl;//是否为国际化字段

    public boolean isMutiLine() {
        return mutiLine;
    }

    public void setMutiLine(boolean mutiLine) {
        this.mutiLine = mutiLine;
    }

    public boolean isGl() {
        return gl;
    }

    public void setGl(boolean gl) {
        this.gl = gl;
    }
}
