/*
 * Turns a pipe-delimited text table found among paragraphs into chart or table JSON, and rebuilds
 * a chart from table data already stored in report logs. createChartData reads the column count
 * from the paragraph at index, searches upward for a header with the same count and downward for
 * data rows, converts cells to numbers with isNumeric and convertToNum, and builds the chart type
 * named in the latest matching text item of newData, falling back to creteTable. It changes its
 * inputs: paragraphs it uses are flagged processed, and the header's entry is removed from
 * newData. table2chart finds the Nth stored table of a document and passes its saved rows and
 * labels to creteChartByType, which dispatches to the line, area, bar, pie and doughnut builders.
 */
package kd.fi.fgptas.business.report.helper.process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.dto.UserChatData;
import kd.fi.fgptas.business.report.helper.ReportHelper;
import kd.fi.fgptas.common.constant.ReportConstants;
import kd.fi.fgptas.common.enums.ReportChartEnum;

/**
 * 功能描述：图表控件的帮助类
 **/
public class ReportChartHelper {
    /**
     * Records values that convertToNum fails to parse; inside table2chart's loop the name log is
     * shadowed by each query row.
     */
    private static final Log log = LogFactory.getLog(ReportChartHelper.class);

    /**
     * 功能描述：创建图表数据
     *
     * @param contentList 段落内容
     * @param index       当前段落的下标
     * @param newData     上下文的表格数据
     */
    public static JSONObject createChartData(List<UserChatData> contentList, int index, List<JSONObject> newData) {
        // The paragraph at index supplies only the column count; its own cells are never read as
        // data, since the header search starts at index - 1 and the row scan at index + 1.
        UserChatData chat = contentList.get(index);
        // Splitting on the pipe drops trailing empty parts but keeps the leading one, so "|a|b|c|"
        // gives four parts and three columns, while "|a|" gives one column and returns null.
        String text = chat.getText();
        // 获取列数（图表x轴的部分），向上取最接近的行，获取其x轴的部分
        // 第一列是y轴的系列分类
        int columnCount = text.split("\\|").length - 1;
        // 列数小于等于1时，不生成图表
        if (columnCount <= 1) {
            return null;
        }
        // Stays null until the first cell of the first row whose column count matches; that single
        // cell decides for every row whether column one is a category or a value.
        Boolean fisteIsNumeric = null;
        // xColumnList holds axis labels and may be trimmed later; sourceColumns keeps the
        // untrimmed header cells for the table fallback and stays empty when no header line is
        // found.
        List<String> xColumnList = new ArrayList<>(2);
        List<String> sourceColumns = new ArrayList<>(2);
        // Walks upward to the nearest earlier paragraph with the same column count and takes it as
        // the header; only the first match is used.
        for (int i = index - 1; i >= 0; i--) {
            String headText = contentList.get(i).getText();
            String[] xColumns = headText.split("\\|");
            if (columnCount != xColumns.length - 1) {
                continue;
            }
            xColumnList = new ArrayList<>(Arrays.asList(xColumns));
            // 去掉分隔符前的第一段
            xColumnList.remove(0);
            // The header paragraph is flagged processed and its entry, matched by chatId, is
            // removed from newData, so newData no longer carries it apart from the chart.
            contentList.get(i).setIsProcess(true);
            String chatId = contentList.get(i).getId().toString();
            JSONObject find = newData.stream().filter(m -> chatId.equals(m.getString("chatId"))).findAny().orElse(null);
            if (find != null) {
                newData.remove(find);
            }
            sourceColumns.addAll(xColumnList);
            break;
        }
        // 未找到列名，则默认填充列名：未知 + 当前段落下标
        if (xColumnList.size() == 0) {
            // Example: index 5 and three columns give three identical labels, each the localized
            // unknown word followed by 5.
            for (int i = 0; i < columnCount; i++) {
                xColumnList.add(ResManager.loadKDString("未知", "ReportChartHelper_0",
                        "fi-fgptas-business") + index);
            }
        }
        // 获取y轴的分类对应的值
        // 分类为空时的编号
        int nomatchIndex = 0;
        Map<String, List<BigDecimal>> rowData = new LinkedHashMap<>(2);
        // 表格数据
        List<List<String>> sourceRows = new ArrayList<>(2);
        // Rows with a different column count are skipped rather than ending the scan; only the
        // next table's header stops it.
        for (int i = index + 1; i < contentList.size(); i++) {
            String bodyText = contentList.get(i).getText();
            // 下一行是分隔行时，此行是后一个表格的表头
            if (i + 1 < contentList.size() && contentList.get(i + 1).getText().contains("|----|----|")) {
                break;
            }
            String[] curCells = bodyText.split("\\|");
            if (columnCount == curCells.length - 1) {
                List<BigDecimal> decimalList = new ArrayList<>(2);
                String serie = "";
                List<String> souceCells = new ArrayList<>(2);
                for (int j = 1; j < curCells.length; j++) {
                    String cell = curCells[j];
                    souceCells.add(cell);
                    // 第一列不是数字时，将第一列作为分类
                    if (fisteIsNumeric == null) {
                        // Example: a first cell "East" is not numeric, so column one becomes the
                        // series name in every row and its header label is dropped so labels line
                        // up with values; a first cell "12.5" keeps every cell as a value.
                        fisteIsNumeric = isNumeric(cell);
                        // 第一列不是数字，则第一列是分类，去掉该列
                        if (!fisteIsNumeric) {
                            xColumnList.remove(0);
                        }
                    }
                    if (!fisteIsNumeric && j == 1) {
                        serie = cell;
                        // Blank category cells get the unknown label plus a running counter, so
                        // the first blank becomes label + 1.
                        if (StringUtils.isEmpty(serie)) {
                            nomatchIndex++;
                            serie = ResManager.loadKDString("未知", "ReportChartHelper_0",
                                    "fi-fgptas-business") + nomatchIndex;
                        }
                    } else {
                        decimalList.add(convertToNum(cell));
                    }
                }
                // 第一列是数字（无分类）或分类重复时，按编号区分
                if (StringUtils.isEmpty(serie) || rowData.containsKey(serie)) {
                    nomatchIndex++;
                    serie = serie + ResManager.loadKDString("未知", "ReportChartHelper_0",
                            "fi-fgptas-business") + nomatchIndex;
                }
                // rowData is a LinkedHashMap, so every builder emits series in row order.
                rowData.put(serie, decimalList);
                sourceRows.add(souceCells);
                contentList.get(i).setIsProcess(true);
            }
        }
        JSONObject chartData = null;
        // Scans newData from the end for the latest text item whose content names a chart type via
        // ReportChartEnum.getByContent; the loop stops at the first such item even when its type
        // has no builder.
        for (int i = newData.size() - 1; i >= 0; i--) {
            JSONObject item = newData.get(i);
            String type = item.getString("type");
            if (!"text".equals(type)) {
                continue;
            }
            String content = item.getString("content");
            if (StringUtils.isEmpty(content)) {
                continue;
            }
            ReportChartEnum chartEnum = ReportChartEnum.getByContent(content);
            if (chartEnum == null) {
                continue;
            }
            chartData = creteChartByType(rowData, xColumnList, chartEnum.getNumber());
            // 替换掉控件类型
            if (chartData != null) {
                // The chart type name is removed from that text only when a chart was actually
                // built.
                item.put("content", content.replace(chartEnum.getName(), ""));
            }
            break;
        }
        if (chartData == null) {
            // Used when no text names a supported chart type: a plain table of the raw cells,
            // including category cells, under the original header.
            chartData = creteTable(sourceRows, sourceColumns);
        }
        // Keeps the parsed numbers and trimmed labels under "rows" and "cloumns", the same keys
        // table2chart reads back, so both sides must change together.
        JSONObject soucre = new JSONObject();
        soucre.put("rows", rowData);
        soucre.put("cloumns", xColumnList);
        soucre.put("type", "table");
        JSONObject result = new JSONObject();
        // data and source are stored as JSON strings, not nested objects.
        result.put("data", chartData.toJSONString());
        result.put("source", soucre.toJSONString());
        result.put("aiword", "aiword");
        result.put("type", "chart");
        result.put("url", "");
        return result;
    }

    /**
     * 功能描述：创建折线图
     */
    private static JSONObject creteLine(Map<String, List<BigDecimal>> rowData, List<String> xColumnList) {
        // Builds one line series per rowData entry in map order, all sharing xColumnList as the x
        // axis; each chart gets a fresh global id.
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "line");
        itemObject.put("type", ReportChartEnum.analysis_line_chart_polyline.getNumber());
        itemObject.put("xAxis", xColumnList);
        List<Map<String, Object>> data = new ArrayList<>(2);
        for (Map.Entry<String, List<BigDecimal>> entry : rowData.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>(2);
            item.put("data", entry.getValue());
            item.put("name", entry.getKey());
            item.put("type", "line");
            data.add(item);
        }
        itemObject.put("series", data);
        return itemObject;
    }

    /**
     * 功能描述：创建面积图
     */
    private static JSONObject creteArea(Map<String, List<BigDecimal>> rowData, List<String> xColumnList) {
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "area");
        itemObject.put("type", ReportChartEnum.analysis_line_chart_stack_square.getNumber());
        itemObject.put("xAxis", xColumnList);
        List<Map<String, Object>> data = new ArrayList<>(2);
        for (Map.Entry<String, List<BigDecimal>> entry : rowData.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>(2);
            // The empty areaStyle object on each series is, besides the type number, what
            // separates this output from creteLine.
            item.put("areaStyle", new HashMap<>(2));
            item.put("data", entry.getValue());
            item.put("name", entry.getKey());
            item.put("type", "line");
            data.add(item);
        }
        itemObject.put("series", data);
        return itemObject;
    }

    /**
     * 功能描述：创建柱状图
     */
    private static JSONObject creteBar(Map<String, List<BigDecimal>> rowData, List<String> xColumnList, boolean isXAxis) {
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "bar");
        // true puts labels on the x axis for vertical bars; false puts them on the y axis with the
        // horizontal-bar type number.
        if (isXAxis) {
            itemObject.put("type", ReportChartEnum.analysis_bar_chart_bar_areata.getNumber());
            itemObject.put("xAxis", xColumnList);
        } else {
            itemObject.put("type", ReportChartEnum.analysis_bar_chart_areata_bar_chart.getNumber());
            itemObject.put("yAxis", xColumnList);
        }
        List<Map<String, Object>> data = new ArrayList<>(2);
        for (Map.Entry<String, List<BigDecimal>> entry : rowData.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>(2);
            item.put("data", entry.getValue());
            item.put("name", entry.getKey());
            item.put("type", "bar");
            data.add(item);
        }
        itemObject.put("series", data);
        return itemObject;
    }

    /**
     * 功能描述：创建圆环图
     */
    private static JSONObject creteDoughnut(Map<String, List<BigDecimal>> rowData, List<String> xColumnList) {
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "doughnut");
        itemObject.put("type", ReportChartEnum.analysis_pie_chart_doughnut.getNumber());
        List<Map<String, Object>> data = new ArrayList<>(2);
        // Flattens every value of every series into one slice. Example: rows {"A":[1,2]} with
        // labels ["Q1","Q2"] give slices "A-Q1"=1 and "A-Q2"=2; with a single label, or a value
        // past the last label, the slice is named just "A". No axis is emitted.
        for (Map.Entry<String, List<BigDecimal>> entry : rowData.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                String name = entry.getKey();
                if (xColumnList.size() > 1 && xColumnList.size() > i) {
                    name = entry.getKey() + "-" + xColumnList.get(i);
                }
                Map<String, Object> item = new LinkedHashMap<>(2);
                item.put("name", name);
                item.put("value", entry.getValue().get(i));
                data.add(item);
            }
        }
        itemObject.put("data", data);
        return itemObject;
    }

    /**
     * 功能描述：创建扇形图
     */
    private static JSONObject cretePie(Map<String, List<BigDecimal>> rowData, List<String> xColumnList) {
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "pie");
        // 扇形图
        itemObject.put("type", ReportChartEnum.analysis_pie_chart_pie.getNumber());
        List<Map<String, Object>> data = new ArrayList<>(2);
        // Same slice naming as creteDoughnut; only the name and type number differ.
        for (Map.Entry<String, List<BigDecimal>> entry : rowData.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                String name = entry.getKey();
                if (xColumnList.size() > 1 && xColumnList.size() > i) {
                    name = entry.getKey() + "-" + xColumnList.get(i);
                }
                Map<String, Object> item = new LinkedHashMap<>(2);
                item.put("name", name);
                item.put("value", entry.getValue().get(i));
                data.add(item);
            }
        }
        itemObject.put("data", data);
        return itemObject;
    }

    /**
     * 功能描述：创建表格
     */
    private static JSONObject creteTable(List<List<String>> sourceRows, List<String> sourceColumns) {
        JSONObject itemObject = new JSONObject();
        itemObject.put("id", String.valueOf(DBServiceHelper.genGlobalLongId()));
        itemObject.put("name", "table");
        itemObject.put("type", "table");
        // data is a list of rows: a header row from sourceColumns first (an empty list when no
        // header was found), then one row per source row, each cell as text with bold false.
        List<Object> data = new ArrayList<>(2);
        List<Object> columns = new ArrayList<>(2);
        for (String column : sourceColumns) {
            Map<String, Object> item = new LinkedHashMap<>(2);
            item.put("text", column);
            item.put("bold", false);
            columns.add(item);
        }
        data.add(columns);
        for (List<String> row : sourceRows) {
            List<Object> rows = new ArrayList<>(2);
            for (String cell : row) {
                Map<String, Object> item = new LinkedHashMap<>(2);
                item.put("text", cell);
                item.put("bold", false);
                rows.add(item);
            }
            data.add(rows);
        }
        itemObject.put("data", data);
        return itemObject;
    }

    /**
     * 功能描述：将对象转数字
     */
    private static BigDecimal convertToNum(Object d) {
        //如果为空，返回0
        BigDecimal val = new BigDecimal(0);
        // Null gives zero. Otherwise only digits, '-' and '.' are kept before parsing, so
        // "¥1,234.5" gives 1234.5 and "+5" gives 5; text BigDecimal cannot parse, such as the
        // empty result of "N/A" or "1-2", is logged and yields zero.
        if (Objects.nonNull(d)) {
            try {
                val = new BigDecimal(getFormatNumberText(d.toString().trim()));
            } catch (Exception ex) {
                log.warn("aiword convertToNum failed:", ex);
            }
        }
        return val;
    }

    /**
     * 功能描述：从字符串中提取数字、小数点、负号
     */
    private static String getFormatNumberText(String content) {
        StringBuilder sb = new StringBuilder();
        // Kept characters stay in their original order; everything else, including '+', commas,
        // spaces and letters, is dropped.
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5') {
                sb.append(c);
            } else if (c == '6' || c == '7' || c == '8' || c == '9') {
                sb.append(c);
            } else if (c == '-') {
                sb.append(c);
            } else if (c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 功能描述：判断是否为数字
     */
    private static boolean isNumeric(String str) {
        // The first pattern needs at least two digits, so "12.5" matches it while "7" fails and is
        // accepted by the second pattern, an optional sign followed by any mix of digits and dots.
        // Text such as "abc" or "10%" fails both; null and empty return false.
        if (null != str && !"".equals(str)) {
            String regx = "[+-]*\\d+\\.?\\d*[Ee]*[+-]*\\d+";
            Pattern pattern = Pattern.compile(regx);
            boolean isNumber = pattern.matcher(str).matches();
            if (isNumber) {
                return isNumber;
            } else {
                regx = "^[-\\+]?[.\\d]*$";
                pattern = Pattern.compile(regx);
                return pattern.matcher(str).matches();
            }
        } else {
            return false;
        }
    }

    public static JSONObject table2chart(String docId, String eventArgs) {
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        String primaryKey = "";
        int index = -1;
        String type = "";
        if (jsonObject != null) {
            // getIntValue yields 0 when index is absent.
            index = jsonObject.getIntValue("index");
            type = jsonObject.getString("type");
            primaryKey = jsonObject.getString("primaryKey");
        }
        String msg;
        // Unparseable-to-null eventArgs leave type empty, so they fail this check too.
        if (StringUtils.isEmpty(docId) || StringUtils.isEmpty(type) || index < 0) {
            msg = ResManager.loadKDString("表格转换图表控件，输入数据不能为空！",
                    "ReportChartHelper_1", "fi-fgptas-business");
            throw new KDBizException(msg);
        }
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("docid", "=", docId));
        qFilters.add(new QFilter("gptnumber", "=", "GPT-RESULT"));
        // Reads only GPT-RESULT log rows of the document, oldest first, so table numbering follows
        // creation order.
        DynamicObjectCollection logs = QueryServiceHelper.query("fgptas_report_gptlog", "id,reportlog_tag,gptstatus",
                qFilters.toArray(new QFilter[0]), "createtime asc");
        int chatIndex = 0;
        JSONObject chartData = null;

        for (DynamicObject log : logs) {
            JSONObject resultJson = JSON.parseObject(log.getString("reportlog_tag"));
            JSONArray array = resultJson.getJSONArray("data");
            if (array.size() == 0) {
                continue;
            }
            for (Object itemObject : array) {
                JSONObject item = (JSONObject) itemObject;
                if (!"table".equals(item.getString("type"))) {
                    continue;
                }
                // Tables are counted 1-based across all logs in order, so index 1 is the first
                // table item; index 0 passes the earlier check but never matches and ends in the
                // not-found error.
                chatIndex = chatIndex + 1;
                if (index == chatIndex) {
                    JSONObject source = item.getJSONObject("source");
                    // A matching table without a source leaves chartData null; later tables have
                    // higher counts, so the method ends with the not-found error.
                    if (source != null) {
                        Map<String, List<BigDecimal>> rowData = new HashMap<>(2);
                        List<String> xColumnList = new ArrayList<>(2);
                        if (source.get("rows") != null) {
                            // rows and cloumns come from the parsed JSON and are cast unchecked;
                            // the builders only place them back into JSON.
                            rowData = (Map<String, List<BigDecimal>>) source.get("rows");
                        }
                        if (source.get("cloumns") != null) {
                            xColumnList = (List<String>) source.get("cloumns");
                        }
                        chartData = creteChartByType(rowData, xColumnList, type);
                        // Unlike createChartData, an unsupported type here is an error rather than
                        // a table fallback.
                        if (chartData == null) {
                            msg = ResManager.loadKDString("转换图表类型目前不支持！",
                                    "ReportChartHelper_2", "fi-fgptas-business");
                            throw new KDBizException(msg);
                        }
                    }
                }
                if (chartData != null) {
                    break;
                }
            }
            if (chartData != null) {
                break;
            }
        }

        if (chartData == null) {
            msg = ResManager.loadKDString("表格数据不存在！",
                    "ReportChartHelper_3", "fi-fgptas-business");
            throw new KDBizException(msg);
        }
        // The chart is wrapped by ReportHelper with the table-to-chart props type and the caller's
        // primaryKey.
        return ReportHelper.getPropsDataResult(ReportConstants.PropsDataType.DATA_TABLE2CHART,
                chartData, primaryKey);
    }

    private static JSONObject creteChartByType(Map<String, List<BigDecimal>> rowData, List<String> xColumnList, String type) {
        // Maps a ReportChartEnum type number to one of six builders; any other value returns null,
        // which createChartData turns into a table and table2chart into an error.
        JSONObject chartData = null;
        if (ReportChartEnum.analysis_pie_chart_pie.getNumber().equals(type)) {
            // 扇形图
            chartData = cretePie(rowData, xColumnList);
        } else if (ReportChartEnum.analysis_pie_chart_doughnut.getNumber().equals(type)) {
            // 圆环图
            chartData = creteDoughnut(rowData, xColumnList);
        } else if (ReportChartEnum.analysis_bar_chart_bar_areata.getNumber().equals(type)) {
            // 柱状图
            chartData = creteBar(rowData, xColumnList, true);
        } else if (ReportChartEnum.analysis_bar_chart_areata_bar_chart.getNumber().equals(type)) {
            // 条形图
            chartData = creteBar(rowData, xColumnList, false);
        } else if (ReportChartEnum.analysis_line_chart_polyline.getNumber().equals(type)) {
            // 折线图
            chartData = creteLine(rowData, xColumnList);
        } else if (ReportChartEnum.analysis_line_chart_stack_square.getNumber().equals(type)) {
            // 面积图
            chartData = creteArea(rowData, xColumnList);
        }
        return chartData;
    }

}
