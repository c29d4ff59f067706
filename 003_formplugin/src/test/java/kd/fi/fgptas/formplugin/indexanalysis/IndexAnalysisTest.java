/*
 * Drives the index-analysis skill one action at a time, the way the GPT engine does. The LLM's
 * answers are put into the process variables, the action runs on a copy of them, and its output is
 * merged back. getReportList, getOrgList, getFieldList, getFieldValueList and getData must run in
 * that order, because each reads what the one before wrote. handleChartAndText then turns the
 * LLM's chart script and text into a chart link and answer text. The tests also cover grants,
 * refusals carried into the answer, an interface table queried through its retrieval plug-in, and
 * the chart and table display forms.
 */
package kd.fi.fgptas.formplugin.indexanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.DataFile;
import kd.bos.host.DataStore;
import kd.bos.host.Grants;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Operations;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.datatable.IReportDataPull;
import kd.fi.fgptas.business.indexanalysis.redis.IndexAnalysisRedis;
import kd.fi.fgptas.common.spread.SpreadDataModelImpl;

class IndexAnalysisTest {
    /**
     * Id of the sales data-table record; the tests reload and change it.
     */
    private static final long TABLE = 4000000000501L;
    /**
     * User id that the grant test gives access to after Grants.clear.
     */
    private static final long LILY = 4000000000001L;
    /**
     * Third argument of the grant in grantsDecideTheTablesAndOrgsOffered.
     */
    private static final String QUERY = "47150e89000000ac";
    /**
     * The LLM's report answer: the report's number and name joined by an underscore. The refusals
     * quote only the part before the underscore.
     */
    private static final String SALES = "{\"matchReport\": \"销售表_各公司各渠道的年度销售额\"}";
    /**
     * Expected rows of the standard question: two orgs, the online channel and the table's fixed
     * year, with amounts as strings.
     */
    private static final String DATA = "[{\"组织\": \"华东公司\", \"渠道\": \"线上\", \"年度\": \"2024\", \"销售额\": \"1250\"},"
            + " {\"组织\": \"华北公司\", \"渠道\": \"线上\", \"年度\": \"2024\", \"销售额\": \"960.5\"}]";
    /**
     * Process variables shared by the steps of one test. Each test gets a new instance, holding
     * only userInput after setUp.
     */
    private final Map<String, String> flow = new HashMap<>();

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        // The tables part is taken out of the fixture and loaded only after the data table has
        // gone through its save operation, so the rows are loaded after that save.
        JSONObject data = JSON.parseObject(Files.readString(Path.of(getClass().getResource("/indexanalysis.json").toURI())));
        Object tables = data.remove("tables");
        DataFile.load(data);
        Operations.execute("fgptas_datatable", "save", new DynamicObject[] {BusinessDataServiceHelper.loadSingle(TABLE, "fgptas_datatable")});
        DataFile.load(new JSONObject(Map.of("tables", tables)));
        flow.put("userInput", "2024年华东和华北公司的线上销售额各是多少？");
    }

    /** The GPT engine's step: the LLM's output (key, value ...) joins the process's variables, then the action runs. */
    private Map<String, String> step(String action, String... llm) {
        // llm is read as key, value pairs, so an odd count would fail on llm[i + 1].
        for (int i = 0; i < llm.length; i += 2) {
            flow.put(llm[i], llm[i + 1]);
        }
        // The action works on a copy, so it cannot change flow directly. Only its returned map is
        // merged, and it overwrites keys of the same name, such as status and msg.
        Map<String, String> out = new IndexAnalysisAction().invokeAction(action, new HashMap<>(flow));
        flow.putAll(out);
        return out;
    }

    /** The steps up to the data, with the LLM's choice of orgs. */
    private Map<String, String> ask(String orgs) {
        step("getReportList");
        step("getOrgList", "matchReport", SALES);
        step("getFieldList", "matchOrg", "{\"matchOrg\": " + orgs + "}");
        // Only the channel is chosen. The year is a fixed value of the table, so it is never
        // offered in fieldList and still filters the data.
        step("getFieldValueList", "matchField", "{\"matchField\": [\"kingdee_channel\"]}");
        return step("getData", "matchFieldValue", "{\"matchFieldValue\": {\"kingdee_channel\": [\"线上\"]}}");
    }

    @Test
    void questionRunsThroughToTheChart() {
        assertEquals(JSON.parseArray(DATA), JSON.parseArray(ask("[\"华东公司\", \"华北公司\"]").get("data")),
                "permitted orgs, the channel chosen and the fixed year");
        assertEquals("[\"销售表_各公司各渠道的年度销售额\"]", flow.get("reportList"));
        assertEquals("[\"华东公司\",\"华北公司\"]", flow.get("orgList"), "the orgs granted, not 西南公司");
        assertEquals("{\"kingdee_channel\":\"渠道_销售渠道\"}", flow.get("fieldList"), "no preset org, fixed-value or plain field");
        assertEquals("{\"kingdee_channel\":[\"线上\",\"线下\"]}", flow.get("fieldValueList"));

        // The chart script comes in a fenced javascript block. Its option is stored as JSON in the
        // cache, and the link opens the chart display form at 1066 by 380.
        Map<String, String> answer = step("handleChartAndText", "gptAnalText", "华东公司线上销售额较高。", "chartData",
                "```javascript\noption = {xAxis: {type: 'category', data: ['华东公司', '华北公司']}, yAxis: {type: 'value'},"
                + " series: [{type: 'bar', data: [1250, 960.5]}]};\n```");
        assertEquals("http://localhost/ierp?formId=fgptas_chart_display&gaiIframeSize={\"width\":1066,\"height\":380}", answer.get("chartUrl"));
        assertEquals("华东公司线上销售额较高。", answer.get("showText"));
        assertEquals(JSON.parseObject("{\"xAxis\": {\"type\": \"category\", \"data\": [\"华东公司\", \"华北公司\"]}, \"yAxis\": {\"type\": \"value\"},"
                + " \"series\": [{\"type\": \"bar\", \"data\": [1250, 960.5]}]}"), JSON.parseObject(IndexAnalysisRedis.getChartData()));
        // The skill run is logged, and the first log row's result is true on this successful path.
        assertTrue(DataStore.all("fgptas_skillaccesslog").get(0).getBoolean("result"));
    }

    @Test
    void chartScriptThatUsesJavaGivesNoChart() {
        // status is set to success so that the missing chart here comes from the script alone, not
        // from an earlier refusal.
        Map<String, String> answer = step("handleChartAndText", "status", "success", "gptAnalText", "华东公司线上销售额较高。", "chartData",
                "option = {title: {text: java.lang.String.format('%s年线上销售额', 2024)}, series: [{type: 'bar', data: [1250, 960.5]}]};");
        // A size of 0 by 0 marks that no chart was made; the text is still returned as showText.
        assertTrue(answer.get("chartUrl").endsWith("{\"width\":0,\"height\":0}"), "as on any script error");
        assertEquals("华东公司线上销售额较高。", answer.get("showText"));
        assertNull(IndexAnalysisRedis.getChartData());
    }

    @Test
    void checkBoxAnswerOutsideYesAndNoAndAnEmptyDateStillGiveTheRows() {
        DynamicObject table = BusinessDataServiceHelper.loadSingle(TABLE, "fgptas_datatable");
        DynamicObject day = table.getDynamicObjectCollection("entryentity").addNew();
        day.set("fieldnumber", "kingdee_day");
        day.set("fieldname", "日期");
        day.set("fieldtype", "Date");
        DynamicObject taxed = table.getDynamicObjectCollection("entryentity").addNew();
        taxed.set("fieldnumber", "kingdee_taxed");
        taxed.set("fieldname", "含税");
        taxed.set("fieldtype", "CheckBox");
        taxed.set("fieldquery", true);
        Operations.execute("fgptas_datatable", "save", new DynamicObject[] {table});
        // Every row is marked taxed, but only fid 1 gets a date, so the other row's date stays
        // null.
        DB.execute(DBRoute.of("fi"), "update t_kingdee_sales set fk_kingdee_taxed = '1', fk_kingdee_day = case fid when 1 then date '2024-12-31' end");

        step("getReportList");
        step("getOrgList", "matchReport", SALES);
        step("getFieldList", "matchOrg", "{\"matchOrg\": [\"华东公司\", \"华北公司\"]}");
        step("getFieldValueList", "matchField", "{\"matchField\": [\"kingdee_channel\", \"kingdee_taxed\"]}");
        // true is neither 是 nor 否, so no taxed condition is added and both online rows come back.
        // Each checkbox shows as 是, and the null date shows as an empty string.
        Map<String, String> out = step("getData", "matchFieldValue", "{\"matchFieldValue\": {\"kingdee_channel\": [\"线上\"], \"kingdee_taxed\": [\"true\"]}}");
        assertEquals(JSON.parseArray("[{\"组织\": \"华东公司\", \"渠道\": \"线上\", \"年度\": \"2024\", \"销售额\": \"1250\", \"日期\": \"2024-12-31\", \"含税\": \"是\"},"
                + " {\"组织\": \"华北公司\", \"渠道\": \"线上\", \"年度\": \"2024\", \"销售额\": \"960.5\", \"日期\": \"\", \"含税\": \"是\"}]"),
                JSON.parseArray(out.get("data")), "no condition on an answer that is neither 是 nor 否, as on an unknown combo item");
    }

    @Test
    void orgOutsideTheOfferedListIsRefusedAndTheRefusalIsTheAnswer() {
        String refusal = "GPT识别的组织[\"华东公司\",\"西南公司\"]和报表[销售表]不在您有权限的组织和报表清单中。";
        // An org outside the offered orgList fails the step. The message lists the orgs the LLM
        // gave and the report name before the underscore.
        assertEquals(Map.of("status", "fail", "msg", refusal), ask("[\"华东公司\", \"西南公司\"]"));
        // The failed step left status and msg in flow, so even with empty chart and text the
        // refusal becomes showText and nothing is cached.
        Map<String, String> answer = step("handleChartAndText", "chartData", "{}", "gptAnalText", "");
        assertEquals(refusal, answer.get("showText"));
        assertTrue(answer.get("chartUrl").endsWith("{\"width\":0,\"height\":0}"));
        assertNull(IndexAnalysisRedis.getChartData());
    }

    @Test
    void grantsDecideTheTablesAndOrgsOffered() {
        // With every grant removed no table is offered, so getReportList fails at once.
        Grants.clear();
        assertEquals(Map.of("status", "fail", "msg", "您没有数据表权限，无法回答您的问题，请联系管理员。"), step("getReportList"));
        Grants.grant(LILY, "kingdee_sales", QUERY, 0L);
        // getReportList is run again after the grant, so the later steps read a reportList that
        // includes the sales table.
        step("getReportList");
        assertEquals("[\"华东公司\",\"华北公司\",\"西南公司\"]", step("getOrgList", "matchReport", SALES).get("orgList"),
                "a grant in all orgs offers every org of the view");
        // A report missing from reportList is refused by its name before the underscore.
        assertEquals(Map.of("status", "fail", "msg", "GPT识别的报表[工资表]不在您有权限的数据表中。"),
                step("getOrgList", "matchReport", "{\"matchReport\": \"工资表_各部门工资\"}"));

        DynamicObject table = BusinessDataServiceHelper.loadSingle(TABLE, "fgptas_datatable");
        // Every Org field of the table is switched to the 核算组织 property with org function 10. The
        // granted user then has no org in that view, and the refusal names the property.
        table.getDynamicObjectCollection("entryentity").stream().filter(f -> "Org".equals(f.getString("fieldtype"))).forEach(f -> {
            f.set("fieldproperty", "核算组织");
            f.set("fieldpropertyjson_tag", "{\"orgFuncs\": \"10\"}");
        });
        SaveServiceHelper.save(new DynamicObject[] {table});
        step("getReportList");
        Map<String, String> refusal = Map.of("status", "fail", "msg", "您没有报表[销售表]的[核算组织]权限，无法回答您的问题，请联系管理员。");
        assertEquals(refusal, step("getOrgList", "matchReport", SALES), "no org of the org field's view");
        // getFieldList fails with the same message even for an empty matchOrg, so a refusal from
        // one step is repeated by the next.
        assertEquals(refusal, step("getFieldList", "matchOrg", "{\"matchOrg\": []}"), "the refusal is carried to the answer");
    }

    @Test
    void interfaceTableIsQueriedThroughItsRetrievalPlugin() {
        DynamicObject table = BusinessDataServiceHelper.loadSingle(TABLE, "fgptas_datatable");
        // datasource 1 makes the table query through the class named in retrievalplugin instead of
        // reading the table itself. getData builds SQL from the chosen conditions and passes it on
        // together with the question.
        table.set("datasource", "1");
        table.set("retrievalplugin", SqlDataPull.class.getName());
        SaveServiceHelper.save(new DynamicObject[] {table});

        assertEquals(JSON.parseArray("[{\"组织\": \"华东公司\", \"销售额\": 1250}]"), JSON.parseArray(ask("[\"华东公司\"]").get("data")));
        // The org condition uses the org's id 100, the channel uses its stored value '1' rather
        // than the caption, and the year uses the table's fixed value.
        assertEquals("select fk_kingdee_org,fk_kingdee_channel,fk_kingdee_year,fk_kingdee_amount from t_kingdee_sales"
                + " where fk_kingdee_org in (100) and fk_kingdee_channel in ('1') and fk_kingdee_year in ('2024')", SqlDataPull.calls.get(0)[0]);
        assertEquals(flow.get("userInput"), ((Object[]) SqlDataPull.calls.get(0)[1])[0]);
    }

    @Test
    void chartFormShowsTheChartCachedForTheUsersSession() {
        String chart = "{\"series\": [{\"type\": \"pie\", \"data\": [{\"name\": \"线上\", \"value\": 1250}, {\"name\": \"线下\", \"value\": 800}]}]}";
        // A plain JSON option, with no script fence, also yields a chart link. The form id is
        // taken out of that link to open the form.
        String url = step("handleChartAndText", "status", "success", "chartData", chart).get("chartUrl");
        String formId = url.replaceAll(".*formId=(\\w+).*", "$1");

        HostView shown = Host.open(formId);
        assertEquals(JSON.parseObject(chart), shown.getControl("customchartap").getSent().get("option"));
        // The cached chart is looked up by the global session id, so after the id changes the same
        // form sends no option.
        RequestContext.get().setGlobalSessionId("another");
        assertFalse(Host.open(formId).getControl("customchartap").getSent().containsKey("option"), "another session's chart is not shown");
    }

    @Test
    void tableFormShowsTheRowsUnderTheFieldNames() {
        ask("[\"华东公司\", \"华北公司\"]");
        // chartData holding reportNumber and data, instead of a chart option, is what the table
        // display form later shows.
        step("handleChartAndText", "chartData", "{\"reportNumber\": \"" + flow.get("reportNumber") + "\", \"data\": " + flow.get("data") + "}");

        HostView shown = Host.open("fgptas_table_display");
        assertTrue(shown.getService(ISpreadAction.class) instanceof SpreadDataModelImpl);
        Map<String, Object> spread = shown.getControl("spreadap").getSent();
        // rowCount 3 is the header row plus the two data rows, and colCount 4 is one column per
        // field.
        assertEquals(Map.of("index", 0, "name", "", "rowCount", 3, "colCount", 4), spread.get("addSheets"));
        // Rebuilds the grid from the sent cells, each carrying row r, column c and value v. Any
        // cell not sent stays an empty string.
        List<List<Object>> grid = new ArrayList<>();
        for (int r = 0; r < 3; r++) {
            grid.add(new ArrayList<>(List.of("", "", "", "")));
        }
        for (Object cell : (List<?>) spread.get("upDataValue")) {
            Map<?, ?> c = (Map<?, ?>) cell;
            grid.get((Integer) c.get("r")).set((Integer) c.get("c"), c.get("v"));
        }
        assertEquals(List.of(List.of("组织", "渠道", "年度", "销售额"), List.of("华东公司", "线上", "2024", "1250"),
                List.of("华北公司", "线上", "2024", "960.5")), grid);
        // Sheet 0 is locked, all four columns get width 265, and one centred, thin, black-bordered
        // style covers the whole 3 by 4 range.
        assertEquals(List.of(0), spread.get("lockSheets"));
        assertEquals(Map.of("cols", List.of(0, 1, 2, 3), "width", 265), spread.get("setColumnsWidth"));
        assertEquals(JSON.parse("[{\"range\": [{\"row\": 0, \"col\": 0, \"rowCount\": 3, \"colCount\": 4}], \"style\":"
                + " {\"va\": \"Center\", \"ha\": \"Center\", \"bls\": [\"thin\"], \"blc\": [\"black\"]}}]"), spread.get("setCellStyle"));
    }

    /** A data table's retrieval plug-in: it answers with the org and amount of the rows the SQL finds. */
    public static class SqlDataPull implements IReportDataPull {
        /**
         * Every getData call is kept as {sql, cusParams} so the test can check the SQL built and
         * the question passed.
         */
        static final List<Object[]> calls = new ArrayList<>();

        @Override
        public String getAccountNumber() {
            return null;
        }

        @Override
        public List<Object> getBaseDataId(String dataTableNumber, String fieldNumber, QFilter[] filters, Object[] cusParams) {
            return null;
        }

        @Override
        public String getData(String sql, Object[] cusParams) {
            calls.add(new Object[] {sql, cusParams});
            List<Map<String, Object>> rows = new ArrayList<>();
            // Runs the SQL it was given. Column 0 is the org id, loaded to get its name, and
            // column 3 is the amount cut to an int, so 1250.00 becomes 1250.
            for (Row row : DB.queryDataSet("test", DBRoute.of("fi"), sql)) {
                rows.add(Map.of("组织", BusinessDataServiceHelper.loadSingle(row.getLong(0), "bos_org").getString("name"),
                        "销售额", row.getBigDecimal(3).intValue()));
            }
            // The reply is JSON with success true and the rows under data; the test then finds
            // those rows in flow's data.
            return JSON.toJSONString(Map.of("success", true, "data", rows));
        }
    }
}
