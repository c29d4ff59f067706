/*
 * One style applied to a list of cell areas, serialized as range and style when it is sent to the
 * spreadsheet control.
 */
package kd.fi.fgptas.common.spread.command;

import java.util.List;

/**
 * @description: 单元格区域的样式
 */
public class AreasStyle {

    private List<CellArea> range;
    private CellStyleInfo style;

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }
}
