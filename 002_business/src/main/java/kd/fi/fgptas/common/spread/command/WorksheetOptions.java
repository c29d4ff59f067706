/*
 * Mutable bean for a sheet's two header flags. Both the column header and the row header start
 * visible, so a new instance hides nothing until a setter turns one off.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 工作表选项
 */
public class WorksheetOptions {

    private boolean colHeaderVisible = true;
    private boolean rowHeaderVisible = true;

    public boolean isColHeaderVisible() {
        return colHeaderVisible;
    }

    public void setColHeaderVisible(boolean colHeaderVisible) {
        this.colHeaderVisible = colHeaderVisible;
    }

    public boolean isRowHeaderVisible() {
        return rowHeaderVisible;
    }

    public void setRowHeaderVisible(boolean rowHeaderVisible) {
        this.rowHeaderVisible = rowHeaderVisible;
    }
}
