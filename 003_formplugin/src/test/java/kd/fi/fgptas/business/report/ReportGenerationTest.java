package kd.fi.fgptas.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.Operations;
import kd.bos.host.services.GaiPromptService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.report.action.CallReportGenerateAction;
import kd.fi.fgptas.business.report.action.CheckMatchedDataAction;
import kd.fi.fgptas.business.report.action.CheckPermAndMatchTempAction;
import kd.fi.fgptas.business.report.action.FindBaseDataAction;

/**
 * Runs the chat-driven report generation actions end to end on rows loaded from
 * report-generation.json. FindBaseDataAction lists org and report-type names.
 * CheckPermAndMatchTempAction resolves the org, checks permission and matches a template.
 * CheckMatchedDataAction creates a blank report and checks the matched period.
 * CallReportGenerateAction fills the template through LLM prompt calls recorded by
 * GaiPromptService. loadReportData is public and static, so it can be called from outside this
 * class.
 */
public class ReportGenerationTest {
    public static final long ORG = 6000000000001L;

    /** The report data: a published data table with its rows, a template, an LLM reply. */
    public static void loadReportData() throws Exception {
        Host.reset();
        // After loading the fixture from the classpath, bd_period metadata is registered and the
        // data table row is saved through Operations.execute rather than SaveServiceHelper.
        DataFile.load(Path.of(ReportGenerationTest.class.getResource("/report-generation.json").toURI()));
        MetadataDao.registerJson("{\"class\": \"EntityMetadata\", \"id\": \"BDPERIOD\", \"key\": \"bd_period\"}");
        Operations.execute("fgptas_datatable", "save",
                new DynamicObject[] {BusinessDataServiceHelper.loadSingle(6000000000301L, "fgptas_datatable")});
        // Three sales rows: two for ORG in different periods (1250 and 999) and one for another
        // org (777). The DATA1 assertions use these amounts to show which filters applied.
        sale(ORG, 6000000000201L, "1250");
        sale(ORG, 6000000000202L, "999");
        sale(6000000000002L, 6000000000201L, "777");
    }

    private static void sale(long org, long period, String amount) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("kingdee_sales");
        row.set("kingdee_org", org);
        row.set("kingdee_period", period);
        row.set("kingdee_amount", new BigDecimal(amount));
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    @BeforeEach
    void setUp() throws Exception {
        loadReportData();
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    void chatGeneratesTheReportFromTheTemplateAndTheTable() {
        // With empty params, the action still returns org and report-type names as JSON string
        // arrays.
        Map<String, String> names = new FindBaseDataAction().invokeAction("findBaseData", params());
        assertEquals("[\"华东公司\"]", names.get("org"));
        assertEquals("[\"经营分析报告\"]", names.get("reportType"));

        // The org value may carry text before its JSON, and reportType is given here as an array.
        // The answer carries orgId, templateId and matchKeywords, which include the period.
        Map<String, String> matched = new CheckPermAndMatchTempAction().invokeAction("check",
                params("org", "选择：{\"org\":\"华东公司\"}", "reportType", "{\"reportType\":[\"经营分析报告\"]}"));
        assertEquals("6000000000501", matched.get("templateId"), String.valueOf(matched));
        assertTrue(matched.get("matchKeywords").contains("2024年3月"), matched.get("matchKeywords"));

        // matchedResults maps table number to field to matched names. The answer gives a wordId, a
        // url that contains it, and checkedResults for the next step.
        Map<String, String> blank = new CheckMatchedDataAction().invokeAction("match", params("orgId", matched.get("orgId"),
                "templateId", matched.get("templateId"), "matchedResults", "{\"kingdee_sales\":{\"kingdee_period\":[\"2024年3月\"]}}"));
        assertTrue(blank.get("url").contains(blank.get("wordId")), String.valueOf(blank));

        Map<String, String> end = new CallReportGenerateAction().invokeAction("generate", params("wordId", blank.get("wordId"),
                "orgId", matched.get("orgId"), "templateId", matched.get("templateId"), "checkedResults", blank.get("checkedResults"),
                "userInput", "生成华东公司2024年3月的经营分析报告"));
        assertEquals("报告生成完成。", end.get("endMsg"));

        // The report is stored under wordId, enabled and bound to ORG. Its file at url holds the
        // header lines and the sentence from the LLM.
        DynamicObject report = BusinessDataServiceHelper.loadSingle(Long.valueOf(blank.get("wordId")), "fgptas_report");
        assertEquals("1", report.getString("enable"));
        assertEquals(ORG, report.getDynamicObject("entity").getLong("id"));
        String text = new String(FileService.getInstance().download(report.getString("url")), StandardCharsets.UTF_8);
        assertTrue(text.contains("组织：华东公司") && text.contains("报告期间：2024年3月"), text);
        assertTrue(text.contains("华东公司2024年3月销售额为1250元。"), text);
        // The first prompt call's DATA1 holds only ORG's row for the matched period.
        String data = GaiPromptService.getCalls().get(0).getJSONObject("varParams").getString("DATA1");
        assertTrue(data.contains("1250") && !data.contains("999") && !data.contains("777"), data);
    }

    /** The chat's last two steps for the template and the LLM's matched data; the generation's end message. */
    private static String generate(String matchedResults) {
        // Skips the name and template lookups and passes ORG and the fixture template id directly.
        Map<String, String> blank = new CheckMatchedDataAction().invokeAction("match", params("orgId", String.valueOf(ORG),
                "templateId", "6000000000501", "matchedResults", matchedResults));
        return new CallReportGenerateAction().invokeAction("generate", params("wordId", blank.get("wordId"), "orgId", String.valueOf(ORG),
                "templateId", "6000000000501", "checkedResults", blank.get("checkedResults"), "userInput", "生成经营分析报告")).get("endMsg");
    }

    private static String call(int index, String variable) {
        return GaiPromptService.getCalls().get(index).getJSONObject("varParams").getString(variable);
    }

    @Test
    void chatPeriodOutsideTheBaseDataLeavesTheOrgsWholeData() {
        // A period name missing from base data drops the period filter but keeps the org filter,
        // so both ORG rows appear and the other org's row does not.
        assertEquals("报告生成完成。", generate("{\"kingdee_sales\":{\"kingdee_period\":[\"2025年1月\"]}}"));
        String data = call(0, "DATA1");
        assertTrue(data.contains("1250") && data.contains("999") && !data.contains("777"), data);
    }

    @Test
    void outlineWithOnlyOneOfItsPromptsIsWritten() {
        DynamicObject template = BusinessDataServiceHelper.loadSingle(6000000000501L, "fgptas_fireport_template");
        DynamicObject outline = template.getDynamicObjectCollection("outlineentry").get(0);
        // With the background prompt removed, reportInput is a literal backslash-n followed by the
        // content prompt. With the content prompt removed, it is the background followed by
        // backslash-n. Calls 0 and 1 come from the two generations in order.
        outline.set("backgroundprompt", null);
        SaveServiceHelper.save(new DynamicObject[] {template});
        assertEquals("报告生成完成。", generate("{\"kingdee_sales\":{\"kingdee_period\":[\"2024年3月\"]}}"));
        outline.set("backgroundprompt", "你是财务分析师");
        outline.set("contentprompt_tag", null);
        SaveServiceHelper.save(new DynamicObject[] {template});
        assertEquals("报告生成完成。", generate("{\"kingdee_sales\":{\"kingdee_period\":[\"2024年3月\"]}}"));
        assertEquals("\\n分析销售额", call(0, "reportInput"));
        assertEquals("你是财务分析师\\n", call(1, "reportInput"));
    }

    @Test
    void dimensionFilterOnAFieldTheTableDoesNotListIsPassedOver() {
        DynamicObject template = BusinessDataServiceHelper.loadSingle(6000000000501L, "fgptas_fireport_template");
        // The filter names bd_period.number, which the table does not list, so it is skipped. The
        // chat period still limits DATA1 to 1250.
        template.getDynamicObjectCollection("outlineentry").get(0).getDynamicObjectCollection("datasourcesubentry").get(0)
                .set("datafiltervalue_tag", "{\"filterRow\":[{\"fieldName\":\"bd_period.number\",\"compareType\":\"=\",\"value\":\"2024-04\"}]}");
        SaveServiceHelper.save(new DynamicObject[] {template});
        assertEquals("报告生成完成。", generate("{\"kingdee_sales\":{\"kingdee_period\":[\"2024年3月\"]}}"));
        String data = call(0, "DATA1");
        assertTrue(data.contains("1250") && !data.contains("999"), data);
    }

    @Test
    void chatRefusesWhatItDoesNotKnow() {
        CheckPermAndMatchTempAction check = new CheckPermAndMatchTempAction();
        // An unknown org gets a generic request for complete input, and a known org without
        // permission is named in a refusal; a plain-string reportType is accepted.
        assertEquals("请完整并正确输入XX组织经营分析报告报告。", check.invokeAction("check",
                params("org", "{\"org\":\"华南公司\"}", "reportType", "{\"reportType\":\"经营分析报告\"}")).get("msg"));
        assertEquals("您无权生成华北公司组织的经营分析报告报告，请联系管理员。", check.invokeAction("check",
                params("org", "{\"org\":\"华北公司\"}", "reportType", "{\"reportType\":\"经营分析报告\"}")).get("msg"));

        // An empty list for the period field yields a message naming the missing 报告期间.
        Map<String, String> lacking = new CheckMatchedDataAction().invokeAction("match", params("orgId", String.valueOf(ORG),
                "templateId", "6000000000501", "matchedResults", "{\"kingdee_sales\":{\"kingdee_period\":[]}}"));
        assertEquals("生成该报告缺少必要消息：报告期间。", lacking.get("msg"));
        // With only orgId given, generation returns null instead of a message map.
        assertEquals(null, new CallReportGenerateAction().invokeAction("generate", params("orgId", String.valueOf(ORG))),
                "no report to write");
    }
}
