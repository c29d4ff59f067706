package kd.fi.fgptas.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Operations;
import kd.bos.host.Scheduler;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.report.ctrl.ReportTemplateCtrlPlugin;
import kd.fi.fgptas.business.report.helper.AWSIndexHelper;
import kd.fi.fgptas.business.report.task.ReportScheduleTask;

/**
 * Covers the template org-change check, the scheduled cleanup of reports and the index value
 * lookup behind report categories.
 */
class ReportHelpersTest {

    @BeforeEach
    void setUp() throws Exception {
        // Every test depends on this fixture. The refusal below expects it to hold ORG, named
        // 华东公司, which already has a template of report type 6000000000401.
        ReportGenerationTest.loadReportData();
    }

    /**
     * Values are alternating field name and value pairs. An odd count throws on values[i + 1]. The
     * saved row is returned so callers can read its pk.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    @Test
    void templateCannotGoToAnOrgThatHasOneOfItsType() {
        long sameType = (Long) save("fgptas_fireport_template", "reporttype", 6000000000401L, "createorg", 6000000000002L,
                "status", "C", "enable", "1").getPkValue();
        // This template uses a report type saved just now, so no template at the org shares it.
        // Only sameType may be refused.
        long otherType = (Long) save("fgptas_fireport_template", "reporttype",
                save("fgptas_report_type", "name", "现金流报告").getPkValue(), "createorg", 6000000000002L).getPkValue();
        Map<Long, String> refused = new ReportTemplateCtrlPlugin().orgPermChangeCheck(List.of(sameType, otherType),
                BusinessDataServiceHelper.loadSingle(ReportGenerationTest.ORG, "bos_org"));
        // Only refused ids appear in the map, each with a message that names the org already
        // holding that type.
        assertEquals(Map.of(sameType, "华东公司（HD）已经创建相同类型的报告模板。"), refused);
    }

    @Test
    void scheduledCleanupDeletesReportsNotEnabled() {
        save("fgptas_report", "name", "草稿", "enable", "0");
        long kept = (Long) save("fgptas_report", "name", "正式", "enable", "1").getPkValue();
        assertTrue(Scheduler.run(new ReportScheduleTask(), new HashMap<>()).isTaskEnd());
        // A null filter returns every fgptas_report row, so kept must be the only one left after
        // the task.
        assertEquals(List.of(kept), QueryServiceHelper.query("fgptas_report", "id", null).stream()
                .map(r -> r.getLong("id")).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * Saves through the datatable save operation rather than SaveServiceHelper, so the
     * kingdee_index entity exists before rows are saved into it. Two periods are stored so a
     * lookup must pick one by endtime.
     */
    private static void indexTable() {
        DynamicObject table = save("fgptas_datatable", "number", "kingdee_index", "name", "利润指标", "datasource", "2");
        for (String[] field : new String[][] {{"kingdee_org", "Org"}, {"kingdee_index", "Text"}, {"kingdee_period", "Text"},
                {"kingdee_currency", "Text"}, {"kingdee_amount", "Amount"}}) {
            DynamicObject row = table.getDynamicObjectCollection("entryentity").addNew();
            row.set("fieldnumber", field[0]);
            row.set("fieldname", field[0]);
            row.set("fieldtype", field[1]);
        }
        Operations.execute("fgptas_datatable", "save", new DynamicObject[] {table});
        save("kingdee_index", "kingdee_org", ReportGenerationTest.ORG, "kingdee_index", "营业收入", "kingdee_period", "2024-03",
                "kingdee_currency", "CNY", "kingdee_amount", new BigDecimal("1250"));
        save("kingdee_index", "kingdee_org", ReportGenerationTest.ORG, "kingdee_index", "营业收入", "kingdee_period", "2024-04",
                "kingdee_currency", "CNY", "kingdee_amount", new BigDecimal("999"));
    }

    /**
     * The category name must equal a data table name, here 利润指标. The subcategory is the
     * kingdee_index value searched for.
     */
    private static Map<String, Object> category(String name, String metric, Map<String, Object> params) {
        Map<String, Object> category = new HashMap<>();
        category.put("category_name", name);
        category.put("subcategory_name", "营业收入");
        category.put("metriccode", metric);
        category.put("params", params);
        return category;
    }

    @Test
    void indexValueIsReadFromTheDataTableNamedByTheCategory() {
        indexTable();
        Map<String, Object> param = Map.of("paramvalue", Map.of("organize", "华东公司", "endtime", "2024-03"),
                "categoryinfo", List.of(category("利润指标", "REV", Map.of("organize", "华东公司", "endtime", "2024-03"))));
        List<?> result = (List<?>) AWSIndexHelper.queryIndexValue(param).get("result");
        Map<?, ?> value = (Map<?, ?>) result.get(0);
        assertEquals("REV", value.get("metriccode"));
        assertEquals("CNY", value.get("currency"));
        // compareTo rather than equals, since BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("1250").compareTo((BigDecimal) value.get("amount")));
    }

    @Test
    void categoriesWithoutADataTableOrAnEndTimeAreLeftOut() {
        indexTable();
        // Unlike the previous test, the outer paramvalue carries no endtime. 现金指标 names no data
        // table.
        Map<String, Object> param = Map.of("paramvalue", Map.of("organize", "华东公司"), "categoryinfo", List.of(
                category("现金指标", "CASH", Map.of("organize", "华东公司")),
                category("利润指标", "REV", Map.of("organize", "华东公司", "endtime", "2024-03")),
                category("利润指标", "ORG", Map.of("organize", "华东公司"))));
        List<?> result = (List<?>) AWSIndexHelper.queryIndexValue(param).get("result");
        assertEquals(List.of("ORG"), result.stream().map(v -> ((Map<?, ?>) v).get("metriccode")).toList());
    }
}
