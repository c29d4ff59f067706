/*
 * Implements the spreadsheet operations by sending each one as a named command with its arguments
 * to the Spread control looked up from the view by key. Simple values and lists are sent as they
 * are. Option and style objects are first converted with fastjson, so their getters become JSON
 * fields.
 */
package kd.fi.fgptas.common.spread;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.spread.Spread;
import kd.fi.fgptas.common.spread.command.AreasStyle;
import kd.fi.fgptas.common.spread.command.Workbook;
import kd.fi.fgptas.common.spread.command.Worksheet;

/**
 * @description: 电子表格控件：把各操作作为命令（json参数）发送给表单上的电子表格控件
 */
public class SpreadContainer implements ISpreadContainer {

    private final Spread spread;

    public SpreadContainer(IFormView view, String controlKey) {
        // The control key must name a Spread control on the view, since the result is assigned to
        // a Spread field.
        this.spread = view.getControl(controlKey);
    }

    @Override
    public void addSheets(int index, String name, int rowCount, int colCount) {
        Map<String, Object> args = new HashMap<>(4);
        args.put("index", index);
        args.put("name", name);
        args.put("rowCount", rowCount);
        args.put("colCount", colCount);
        spread.sendCommand("addSheets", args);
    }

    @Override
    public void upDataValue(List<Map<String, Object>> cells) {
        spread.sendCommand("upDataValue", cells);
    }

    @Override
    public void setWorkbookOptions(Workbook workbook) {
        // JSON.toJSON turns the workbook into JSON keyed by its properties, such as
        // showHorizontalScrollbar and showVerticalScrollbar.
        spread.sendCommand("setWorkbookOptions", JSON.toJSON(workbook));
    }

    @Override
    public void setWorksheetOptions(List<Worksheet> worksheets) {
        spread.sendCommand("setWorksheetOptions", JSON.toJSON(worksheets));
    }

    @Override
    public void setToolbarExpandBtnVisible(boolean visible) {
        spread.sendCommand("setToolbarExpandBtnVisible", visible);
    }

    @Override
    public void lockSheets(List<Integer> sheetIndexes) {
        spread.sendCommand("lockSheets", sheetIndexes);
    }

    @Override
    public void setColumnsWidth(List<Integer> cols, int width) {
        // Map.of builds an immutable map and throws on null values, so cols must not be null.
        spread.sendCommand("setColumnsWidth", Map.of("cols", cols, "width", width));
    }

    @Override
    public void setRowsHeight(List<Integer> rows, int height) {
        spread.sendCommand("setRowsHeight", Map.of("rows", rows, "height", height));
    }

    @Override
    public void setCellStyle(List<AreasStyle> areasStyles) {
        spread.sendCommand("setCellStyle", JSON.toJSON(areasStyles));
    }
}
