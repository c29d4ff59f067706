/*
 * Immutable rectangle of cells given by its top-left row and column and its size; for example, row
 * 1, col 2, rowCount 3 and colCount 1 cover rows 1 to 3 of column 2.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 单元格区域：起始行、列和行数、列数
 */
public class CellArea {

    private final int row;
    private final int col;
    private final int rowCount;
    private final int colCount;

    public CellArea(int row, int col, int rowCount, int colCount) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.colCount = colCount;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }
}
