/*
 * Operations a form can apply to its spreadsheet control: adding sheets, writing cell values,
 * setting workbook and worksheet options, showing the toolbar button, locking sheets, and sizing
 * and styling cells.
 */
package kd.fi.fgptas.common.spread;

import java.util.List;
import java.util.Map;

import kd.fi.fgptas.common.spread.command.AreasStyle;
import kd.fi.fgptas.common.spread.command.Workbook;
import kd.fi.fgptas.common.spread.command.Worksheet;

/**
 * @description: 电子表格控件的操作
 */
public interface ISpreadContainer {

    /**
     * 在index处新增工作表
     */
    void addSheets(int index, String name, int rowCount, int colCount);

    /**
     * 更新单元格的值，每个单元格为{r:行,c:列,v:值}
     */
    void upDataValue(List<Map<String, Object>> cells);

    void setWorkbookOptions(Workbook workbook);

    void setWorksheetOptions(List<Worksheet> worksheets);

    void setToolbarExpandBtnVisible(boolean visible);

    /**
     * 锁定工作表（只读）
     */
    void lockSheets(List<Integer> sheetIndexes);

    /**
     * Applies one width to every listed column; setRowsHeight does the same for rows.
     */
    void setColumnsWidth(List<Integer> cols, int width);

    void setRowsHeight(List<Integer> rows, int height);

    void setCellStyle(List<AreasStyle> areasStyles);
}
