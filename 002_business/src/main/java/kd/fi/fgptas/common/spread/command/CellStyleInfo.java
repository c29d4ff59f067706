/*
 * Cell style with enum values for vertical and horizontal alignment and with border line styles
 * and colors as string lists; any field not set stays null.
 */
package kd.fi.fgptas.common.spread.command;

import java.util.List;

/**
 * @description: 单元格样式：va垂直对齐，ha水平对齐，bls边框线型，blc边框颜色
 */
public class CellStyleInfo {

    /**
     * Each alignment enum defines only Center.
     */
    private VerticalAlignEnum va;
    private HorizontalAlignEnum ha;
    private List<String> bls;
    private List<String> blc;

    public VerticalAlignEnum getVa() {
        return va;
    }

    public void setVa(VerticalAlignEnum va) {
        this.va = va;
    }

    public HorizontalAlignEnum getHa() {
        return ha;
    }

    public void setHa(HorizontalAlignEnum ha) {
        this.ha = ha;
    }

    public List<String> getBls() {
        return bls;
    }

    public void setBls(List<String> bls) {
        this.bls = bls;
    }

    public List<String> getBlc() {
        return blc;
    }

    public void setBlc(List<String> blc) {
        this.blc = blc;
    }
}
