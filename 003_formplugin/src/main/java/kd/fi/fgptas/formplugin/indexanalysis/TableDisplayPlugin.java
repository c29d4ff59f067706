/*
 * Renders indicator-analysis results as a spreadsheet table on the form's spread control. At
 * initialization a spread data-model service bound to this plugin is registered for spread
 * actions. After data binding, chart JSON from the Redis helper supplies a report number and a
 * data array. The report number selects a data-table record whose entry rows list the field names
 * used as columns. Row 0 holds those names, each later row holds one data object's values, and the
 * sheet is then locked and given fixed sizes, centered text and thin black borders.
 */
package kd.fi.fgptas.formplugin.indexanalysis;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fgptas.business.indexanalysis.redis.IndexAnalysisRedis;
import kd.fi.fgptas.common.spread.ISpreadContainer;
import kd.fi.fgptas.common.spread.SpreadContainer;
import kd.fi.fgptas.common.spread.SpreadDataModelImpl;
import kd.fi.fgptas.common.spread.command.AreasStyle;
import kd.fi.fgptas.common.spread.command.CellArea;
import kd.fi.fgptas.common.spread.command.CellStyleInfo;
import kd.fi.fgptas.common.spread.command.HorizontalAlignEnum;
import kd.fi.fgptas.common.spread.command.VerticalAlignEnum;
import kd.fi.fgptas.common.spread.command.Workbook;
import kd.fi.fgptas.common.spread.command.Worksheet;
import kd.fi.fgptas.common.spread.command.WorksheetOptions;

/**
 * 表格形式展示指标分析结果
 */
public class TableDisplayPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(TableDisplayPlugin.class);

	@Override
	public void initialize() {
		super.initialize();
		// Spread control actions on this view are handled by the registered data-model
		// implementation tied to this plugin.
		this.getView().addService(ISpreadAction.class, this.getSpreadDataModelService());
	}

	private ISpreadAction getSpreadDataModelService() {
		return new SpreadDataModelImpl(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String chartData = IndexAnalysisRedis.getChartData();
		logger.info("afterBindData,chartData:{}", chartData);
		// Without cached chart data nothing is drawn and the spread control keeps its default
		// state.
		if (chartData != null) {
			JSONObject chartJson = JSONObject.parseObject(chartData);
			String reportNumber = chartJson.getString("reportNumber");
			// Only the entry field names are loaded; their entry order sets the column order.
			DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable", "entryentity.fieldname",
					new QFilter("number", "=", reportNumber).toArray());
			DynamicObjectCollection entryEntity = dataTable.getDynamicObjectCollection("entryentity");
			JSONArray dataArray = chartJson.getJSONArray("data");
			ISpreadContainer spreadContainer = new SpreadContainer(this.getView(), "spreadap");
			// One extra row holds the header, e.g. 3 data objects give 4 rows.
			int totalRow = dataArray.size() + 1;
			// The column count comes from the key count of the first data object, not from the
			// number of entry rows.
			int totalCol = dataArray.getJSONObject(0).size();
			spreadContainer.addSheets(0, "", totalRow, totalCol);
			List<Map<String, Object>> parameters = new ArrayList<>();
			// Row 0 takes each field name, and row i takes the value of that field in data object
			// i-1; a missing key yields a null value.
			for (int arrayIndex = 0; arrayIndex < dataArray.size() + 1; arrayIndex++) {
				for (int entryIndex = 0; entryIndex < entryEntity.size(); entryIndex++) {
					Map<String, Object> map = new HashMap<>(16);
					// Each cell is sent as a map of row "r", column "c" and value "v".
					map.put("r", arrayIndex);
					map.put("c", entryIndex);
					if (arrayIndex == 0) {
						map.put("v", entryEntity.get(entryIndex).getString("fieldname"));
					} else {
						JSONObject data = dataArray.getJSONObject(arrayIndex - 1);
						map.put("v", data.get(entryEntity.get(entryIndex).getString("fieldname")));
					}
					parameters.add(map);
				}
			}
			spreadContainer.upDataValue(parameters);
			Workbook workbook = new Workbook();
			workbook.setShowHorizontalScrollbar(false);
			workbook.setShowVerticalScrollbar(false);
			spreadContainer.setWorkbookOptions(workbook);
			List<Worksheet> worksheetOptionsList = new ArrayList<>(1);
			Worksheet worksheet = new Worksheet();
			worksheet.setSi(0);
			WorksheetOptions worksheetOptions = new WorksheetOptions();
			worksheetOptions.setColHeaderVisible(false);
			worksheetOptions.setRowHeaderVisible(false);
			worksheet.setOptions(worksheetOptions);
			worksheetOptionsList.add(worksheet);
			spreadContainer.setWorksheetOptions(worksheetOptionsList);
			spreadContainer.setToolbarExpandBtnVisible(false);
			// Only sheet 0 exists, so locking index 0 locks the whole table.
			List<Integer> lockSheetIndexes = new ArrayList<>(1);
			lockSheetIndexes.add(0);
			spreadContainer.lockSheets(lockSheetIndexes);
			// The 1060 width is split evenly by integer division, e.g. 4 columns are 265 wide
			// each, while 3 columns are 353 each and total 1059.
			spreadContainer.setColumnsWidth(
					IntStream.range(0, totalCol).boxed().collect(Collectors.toList()), 1060 / totalCol);
			spreadContainer.setRowsHeight(
					IntStream.range(0, totalRow).boxed().collect(Collectors.toList()), 30);
			List<CellArea> dataAreas = new ArrayList<>();
			// One area anchored at cell 0,0 and sized by totalRow and totalCol covers the header
			// and all data rows.
			CellArea dataArea = new CellArea(0, 0, totalRow, totalCol);
			dataAreas.add(dataArea);
			List<AreasStyle> areasStyles = new ArrayList<>();
			AreasStyle areasStyle = new AreasStyle();
			areasStyle.setRange(dataAreas);
			CellStyleInfo cellStyleInfo = new CellStyleInfo();
			// Every cell in the area is centered both ways and framed with thin black borders.
			cellStyleInfo.setVa(VerticalAlignEnum.Center);
			cellStyleInfo.setHa(HorizontalAlignEnum.Center);
			List<String> bls = new ArrayList<>(1);
			bls.add("thin");
			cellStyleInfo.setBls(bls);
			List<String> blc = new ArrayList<>(1);
			blc.add("black");
			cellStyleInfo.setBlc(blc);
			areasStyle.setStyle(cellStyleInfo);
			areasStyles.add(areasStyle);
			spreadContainer.setCellStyle(areasStyles);
		}
	}
}
