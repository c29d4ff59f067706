/*
 * Creates reports through the report list and checks how their periods are chosen, saved, reopened
 * and used to filter the data sent to the LLM. setUp loads the report data, sets the praseprompt
 * parameter and opens the list. periods, newReport and save walk through the new-report form, its
 * periods dialog and that dialog's groups, in that order. Saving runs generation, and the LLM
 * call's DATA1 is read back from GaiPromptService to see which rows were sent. Other tests cover
 * the designer, rendering, the privacy tip, template rows without a table and consolidation
 * tables.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileService;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Operations;
import kd.bos.host.services.GaiPromptService;
import kd.bos.list.BillList;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.report.ReportGenerationTest;
import kd.fi.fgptas.business.report.task.ManualGenReportTaskClick;

class ReportFormPluginTest {
    /**
     * The list opened from a fresh main page; every form the tests open is reached through a
     * view's lastShown.
     */
    private HostView list;

    @BeforeEach
    void setUp() throws Exception {
        ReportGenerationTest.loadReportData();
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("bos_appparameter");
        param.set("app", "fgptas");
        param.set("name", "praseprompt");
        param.set("value", "REPORT_PERIOD");
        SaveServiceHelper.save(new DynamicObject[] {param});
        list = ReportListPluginTest.openList(Host.create("bos_mainpage").start());
    }

    /** A new report through the list, with its periods chosen in the dialog, saved. */
    private HostView newReport(String periodName, long periodId) {
        // The dialog's last shown form is its one period group. Its period caption and period id
        // are set in it before saving.
        HostView periods = periods(6000000000501L);
        IDataModel group = periods.lastShown().getModel();
        group.setValue("period", periodName);
        group.setValue("period_value", String.valueOf(periodId));
        return save(periods);
    }

    /** The periods dialog of a new report of that template, opened through the list. */
    private HostView periods(long template) {
        list.getControl("toolbarap").itemClick("btn_addnew", "");
        HostView report = list.lastShown();
        report.getModel().setValue("name", "三月经营分析");
        report.getModel().setValue("entity", ReportGenerationTest.ORG);
        report.getModel().setValue("model", template);
        // Clicking the report_period field opens the periods dialog, which is returned.
        report.click("report_period");
        return report.lastShown();
    }

    private static HostView save(HostView periods) {
        // The report is taken as the dialog's parent. btnok then writes 已选择 into its report_period
        // field, and the save operation starts generation.
        HostView report = (HostView) periods.getParentView();
        periods.click("btnok");
        assertEquals("已选择", report.getModel().getValue("report_period"));
        report.invokeOperation("save");
        return report;
    }

    @Test
    void savedReportIsGeneratedInTheBackgroundForItsPeriods() {
        HostView report = newReport("2024年3月", 6000000000201L);
        // The saved form is closed. The file at the report's url holds the LLM's text.
        assertTrue(report.isClosed());
        assertEquals("success: 保存成功", list.getMessages().get(list.getMessages().size() - 1));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(report.getModel().getDataEntity().getPkValue(), "fgptas_report");
        String text = new String(FileService.getInstance().download(saved.getString("url")), StandardCharsets.UTF_8);
        assertTrue(text.contains("华东公司2024年3月销售额为1250元。"), text);
        String data = GaiPromptService.getCalls().get(0).getJSONObject("varParams").getString("DATA1");
        // Only the chosen period's row reaches DATA1: 1250 is in it, while 999 and 777 are not.
        assertTrue(data.contains("1250") && !data.contains("999") && !data.contains("777"), data);

        // A task click with taskEnd true reports completion as a message on the list.
        ManualGenReportTaskClick click = new ManualGenReportTaskClick();
        TaskInfo done = new TaskInfo();
        done.setTaskEnd(true);
        click.initialize(done, new JobFormInfo(new kd.bos.schedule.api.JobInfo()), list);
        click.click(new ClickEventArgs(list));
        assertEquals("message: 任务已执行完成", list.getMessages().get(list.getMessages().size() - 1));
    }

    @Test
    void reportSavedWithoutPeriodsIsGeneratedFromItsOrgsData() {
        saveWithoutPeriods();
        String data = GaiPromptService.getCalls().get(0).getJSONObject("varParams").getString("DATA1");
        // Without periods the org's rows are read without a period condition, so 999 joins 1250
        // while 777 still stays out.
        assertTrue(data.contains("1250") && data.contains("999") && !data.contains("777"), data);

        DynamicObject template = BusinessDataServiceHelper.loadSingle(6000000000501L, "fgptas_fireport_template");
        // An amount > 1000 filter on the first data source makes the next save without periods
        // fail, with an error on the list.
        template.getDynamicObjectCollection("outlineentry").get(0).getDynamicObjectCollection("datasourcesubentry").get(0)
                .set("datafiltervalue_tag", "{\"filterRow\":[{\"fieldName\":\"kingdee_amount\",\"compareType\":\">\",\"value\":\"1000\"}]}");
        SaveServiceHelper.save(new DynamicObject[] {template});
        saveWithoutPeriods();
        assertTrue(list.getMessages().contains("error: kingdee_sales维度条件错误，整体数据要求未匹配"), "a dimension filter needs the periods: " + list.getMessages());
    }

    private void saveWithoutPeriods() {
        list.getControl("toolbarap").itemClick("btn_addnew", "");
        HostView report = list.lastShown();
        report.getModel().setValue("entity", ReportGenerationTest.ORG);
        report.getModel().setValue("model", 6000000000501L);
        report.invokeOperation("save");
    }

    @Test
    void reportMadeThroughTheListOpensInTheDesigner() throws Exception {
        ReportDesignPluginTest.setUpWps("报告名称：经营分析\n组织：{组织}\n财年：2024年\n期间：3月");
        Object id = newReport("2024年3月", 6000000000201L).getModel().getDataEntity().getPkValue();
        ((BillList) list.getControl("billlistap")).hyperLinkClick("number", id);
        // The designer opens from the list's parent page and renders the generated content, amount
        // included.
        HostView design = ((HostView) list.getParentView()).lastShown();
        assertEquals("fgptas_report_design", design.getFormId());
        JSONObject[] last = new JSONObject[1];
        assertTrue(ReportDesignPluginTest.render(design, last).toJSONString().contains("1250"), last[0].toJSONString());
    }

    /** A report made through the list with that cover and that answer of the LLM, rendered in the designer: its items. */
    private JSONArray rendered(String cover, String answer) throws Exception {
        ReportDesignPluginTest.setUpWps(cover);
        GaiPromptService.clear();
        GaiPromptService.reply("REPORT_CONTENT", answer);
        Object id = newReport("2024年3月", 6000000000201L).getModel().getDataEntity().getPkValue();
        ((BillList) list.getControl("billlistap")).hyperLinkClick("number", id);
        HostView design = ((HostView) list.getParentView()).lastShown();
        JSONArray items = ReportDesignPluginTest.render(design, new JSONObject[1]);
        // Rendering must leave no message, so a refused or failed render fails the test here.
        assertEquals(List.of(), design.getMessages());
        return items;
    }

    @Test
    void reportWhoseCoverLacksALineIsRenderedWithoutCover() throws Exception {
        // The cover lacks the fiscal-year and period lines, so no cover items come before the
        // outline.
        JSONArray items = rendered("报告名称：经营分析\n组织：{组织}", "华东公司2024年3月销售额为1250元。");
        assertEquals("[大纲, 1 销售分析, null, 1 销售分析, 华东公司2024年3月销售额为1250元。]",
                items.stream().map(i -> ((JSONObject) i).getString("content")).toList().toString());
    }

    @Test
    void chartTakesEachRowOfItsOwnTable() throws Exception {
        // The first table is all numbers, so it has no category column and each row becomes a
        // series named 未知 plus its number. The table after the next line stays a table of its own.
        JSONArray items = rendered("报告名称：经营分析\n组织：{组织}\n财年：2024年\n期间：3月", "销售额柱状图：\n|一月|二月|\n|----|----|\n"
                + "|1250|999|\n|777|888|\n成本如下：\n|一月|二月|\n|----|----|\n|600|500|");
        List<JSONObject> tables = items.stream().map(i -> (JSONObject) i).filter(i -> i.containsKey("data") || "table".equals(i.getString("type"))).toList();
        assertEquals("[{\"data\":[1250,999],\"name\":\"未知1\",\"type\":\"bar\"},{\"data\":[777,888],\"name\":\"未知2\",\"type\":\"bar\"}]",
                JSON.toJSONString(tables.get(0).getJSONObject("data").get("series")), "a row each, with no category column");
        assertEquals("[[{\"text\":\"一月\",\"bold\":false},{\"text\":\"二月\",\"bold\":false}],[{\"text\":\"600\",\"bold\":false},"
                + "{\"text\":\"500\",\"bold\":false}]]", tables.get(1).getString("content"), "the later table is its own");
    }

    @Test
    void dateComboAndTextPeriodsArePickedFilterTheDataAndAreKept() throws Exception {
        DataFile.load(Path.of("src/test/resources/report-periods.json"));
        // Four more data tables are saved through their save operation before rows are inserted
        // into their physical tables.
        Operations.execute("fgptas_datatable", "save", BusinessDataServiceHelper.load(
                new Object[] {6000000000303L, 6000000000304L, 6000000000305L, 6000000000306L}, EntityMetadataCache.getDataEntityType("fgptas_datatable")));
        // Income rows: two of the org inside the two ranges picked later, one of another org, and
        // one of the org outside both ranges.
        DB.execute(DBRoute.of("fi"), "insert into t_kingdee_income (fid, fk_kingdee_org, fk_kingdee_day, fk_kingdee_amount)"
                + " values (1, 6000000000001, '2024-03-15', 310), (2, 6000000000001, '2024-05-02', 444), (3, 6000000000009, '2024-03-20', 555),"
                + " (4, 6000000000001, '2024-04-10', 333)");
        DB.execute(DBRoute.of("fi"), "insert into t_kingdee_expense (fid, fk_kingdee_org, fk_kingdee_quarter, fk_kingdee_cost)"
                + " values (1, 6000000000001, 'Q1', 150), (2, 6000000000001, 'Q2', 222)");
        // Budget row 3's month contains a quote, doubled inside the SQL literal, so that it
        // matches the typed period with a quote.
        DB.execute(DBRoute.of("fi"), "insert into t_kingdee_budget (fid, fk_kingdee_org, fk_kingdee_month, fk_kingdee_budget)"
                + " values (1, 6000000000001, '2024-03', 701), (2, 6000000000001, '2024-04', 702), (3, 6000000000001, '2024''03', 703)");
        DB.execute(DBRoute.of("fi"), "insert into t_kingdee_staff (fid, fk_kingdee_org, fk_kingdee_headcount)"
                + " values (1, 6000000000001, 4242), (2, 6000000000009, 9191)");
        HostView periods = periods(6000000000503L);
        Map<String, HostView> groups = new HashMap<>();
        // Each group form carries its period_type as a custom parameter, and every group holds one
        // row naming its table.
        periods.getShownForms().forEach(g -> groups.put(g.getFormShowParameter().getCustomParam("period_type"), g));
        assertEquals(List.of(6000000000303L), rows(groups.get("Date")));
        assertEquals(List.of(6000000000304L), rows(groups.get("Combo")));
        assertEquals(List.of(6000000000305L), rows(groups.get("Text")));

        pickDates(groups.get("Date"), "2024-03-01", "2024-03-31");
        assertEquals("2024-03-01到2024-03-31", groups.get("Date").getModel().getValue("period_value"));
        // A second row for the same table gets its own range, so that table is filtered once for
        // each range.
        groups.get("Date").getControl("toolbarap").itemClick("newentry", "");
        groups.get("Date").getModel().setValue("datatable", new Object[] {6000000000303L}, 1);
        pickDates(groups.get("Date"), "2024-05-01", "2024-05-31");
        assertEquals("2024-05-01到2024-05-31", groups.get("Date").getModel().getValue("period_value", 1));
        // Typed periods are split on commas and trimmed, and each becomes its own condition, quote
        // included.
        groups.get("Text").getModel().setValue("period", "2024-03, 2024'03");
        assertEquals("2024-03,2024'03", groups.get("Text").getModel().getValue("period_value"), "each typed period is its own condition");
        // The combo group opens a picker of the field's items. Picking row 0 puts the caption into
        // period and the value into period_value.
        groups.get("Combo").click("period");
        HostView items = groups.get("Combo").lastShown();
        assertEquals("二季度", items.getModel().getValue("fcaption", 1));
        ((EntryGrid) items.getControl("entryentity")).selectRows(0);
        items.click("btnok");
        assertEquals("一季度", groups.get("Combo").getModel().getValue("period"));
        assertEquals("Q1", groups.get("Combo").getModel().getValue("period_value"));
        HostView report = save(periods);
        String data = GaiPromptService.getCalls().get(0).getJSONObject("varParams").getString("DATA1");
        // 310 and 444 match the two date ranges, 150 the Q1 quarter, and 701 and 703 the two typed
        // months.
        assertTrue(data.contains("310") && data.contains("444") && data.contains("150") && data.contains("701") && data.contains("703"), data);
        assertTrue(!data.contains("555") && !data.contains("333") && !data.contains("222") && !data.contains("702"), "other org, month, quarter: " + data);
        assertTrue(data.contains("4242") && !data.contains("9191"), "a table without a period field is read for the org: " + data);
        assertTrue(data.contains("\"日期\":\"2024-03-15") && data.contains("\"日期\":\"2024-05-02"), "each group keeps its date: " + data);

        ((BillList) list.getControl("billlistap")).select(report.getModel().getDataEntity().getPkValue());
        list.getControl("toolbarap").itemClick("btn_baseinfo", "");
        HostView reopened = list.lastShown();
        reopened.click("report_period");
        reopened.lastShown().getShownForms().forEach(g -> assertEquals(groups.get(g.getFormShowParameter().getCustomParam("period_type"))
                .getModel().getEntryEntity("entryentity").toString(), g.getModel().getEntryEntity("entryentity").toString()));
        reopened.lastShown().click("btnok");
        assertEquals(JSON.parseObject((String) report.getModel().getValue("period_json_tag")),
                JSON.parseObject((String) reopened.getModel().getValue("period_json_tag")));
    }

    @Test
    void aDataSourceRowWithoutItsTableGetsNoPeriodGroupAndIsPassedOverInGeneration() {
        // The template's second data-source row names no table, so the dialog offers one group,
        // holding only the sales table.
        DataFile.load(JSON.parseObject("{\"rows\": {\"fgptas_fireport_template\": [{\"id\": 6000000000504,"
                + " \"datarequire\": [{\"fbasedataid\": 1820422664532206599}], \"outlineentry\": [{\"seq\": 1, \"datasourcesubentry\":"
                + " [{\"datatable\": \"kingdee_sales\", \"dataprop\": \"金额\"}, {\"dataprop\": \"金额\"}]}]}]}}"));
        HostView periods = periods(6000000000504L);
        assertEquals(1, periods.getShownForms().size());
        assertEquals(List.of(6000000000301L), rows(periods.lastShown()));

        DynamicObject template = BusinessDataServiceHelper.loadSingle(6000000000501L, "fgptas_fireport_template");
        // A row without a table is added to the template newReport uses, and generation still
        // reads the rows that have one.
        template.getDynamicObjectCollection("outlineentry").get(0).getDynamicObjectCollection("datasourcesubentry").addNew().set("dataprop", "金额");
        SaveServiceHelper.save(new DynamicObject[] {template});
        newReport("2024年3月", 6000000000201L);
        String data = GaiPromptService.getCalls().get(0).getJSONObject("varParams").getString("DATA1");
        assertTrue(data.contains("1250"), "the report is generated from the rows with a table: " + data);
    }

    private static void pickDates(HostView group, String start, String end) throws Exception {
        group.click("period");
        HostView dates = group.lastShown();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        dates.getModel().setValue("start_date", day.parse(start));
        dates.getModel().setValue("end_date", day.parse(end));
        dates.click("btnok");
    }

    /**
     * Asserts that the group has exactly one row and returns the ids of its datatable values, read
     * from the object at index 1 of each value.
     */
    private static List<Long> rows(HostView group) {
        DynamicObjectCollection rows = group.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        return rows.get(0).getDynamicObjectCollection("datatable").stream().map(r -> r.getDynamicObject(1).getLong("id")).toList();
    }

    @Test
    void listAsksForTheAgreementWhenGenerationIsRefused() {
        // With the user-agreement record deleted, generation is refused. The list then shows the
        // privacy tip, while the saved report remains.
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("gai_privacy_agreement",
                new kd.bos.orm.query.QFilter("agreementtype", "=", "userAgreement").toArray());
        newReport("2024年3月", 6000000000201L);
        assertEquals("fgptas_privacy_tip", list.lastShown().getFormId(),
                "the job's error ai.gai.50004 opens the privacy tip");
        assertEquals(1, QueryServiceHelper.query("fgptas_report", "id", null).size());
    }

    @Test
    void consolidationTablesGetScenarioYearAndPeriods() {
        // A consolidation template: its table's modelnum field has the fixed value HBM01, and the
        // mapping sends its periods to a group keyed hbm01 in lower case.
        kd.bos.host.DataFile.load(com.alibaba.fastjson.JSON.parseObject("{\"rows\": {"
                + "\"bcm_model\": [{\"number\": \"HBM01\"}],"
                + "\"bcm_scenemembertree\": [{\"id\": 6000000000701, \"name\": \"实际\"}],"
                + "\"bcm_fymembertree\": [{\"id\": 6000000000702, \"name\": \"2024年\"}],"
                + "\"bcm_periodmembertree\": [{\"id\": 6000000000703, \"name\": \"3期\"}],"
                + "\"bos_entityobject\": [{\"id\": \"kingdee_bcm\", \"number\": \"kingdee_bcm\"}],"
                + "\"fgptas_datatable\": [{\"id\": 6000000000302, \"number\": \"kingdee_bcm\", \"name\": \"合并报表\","
                + " \"entryentity\": [{\"fieldnumber\": \"modelnum\", \"fixedvalue\": \"HBM01\"}]}],"
                + "\"fgptas_tablecol_mapping\": [{\"id\": 1820422664532206599, \"entryentity\": [{\"entity\": \"kingdee_bcm\","
                + " \"tablename\": \"合并报表\", \"tableid\": 6000000000302, \"fieldnumber\": \"scenario_year_period\"}]}],"
                + "\"fgptas_fireport_template\": [{\"id\": 6000000000502, \"datarequire\": [{\"fbasedataid\": 1820422664532206599}],"
                + " \"outlineentry\": [{\"seq\": 1, \"datasourcesubentry\": [{\"datatable\": \"kingdee_bcm\"}]}]}]}}"));
        list.getControl("toolbarap").itemClick("btn_addnew", "");
        HostView report = list.lastShown();
        report.getModel().setValue("model", 6000000000502L);
        report.click("report_period");
        HostView periods = report.lastShown();
        HostView model = periods.lastShown();
        // The consolidation group is the dialog's last shown form, and the page cache maps hbm01
        // to the table's name.
        assertEquals("fgptas_period_hb_input", model.getFormId());
        assertEquals("合并报表", periods.getPageCache().get("hbm01"));
        // btnok with scenario, year and period all empty is refused with a tip naming row 1's
        // missing fields.
        periods.click("btnok");
        assertEquals("tip: 合并报表分组：\n第1行情景字段、财年字段、期间字段未填写，请补充完成。\n\n", periods.getMessages().get(0));

        model.getModel().setValue("hb_scenario", 6000000000701L);
        model.getModel().setValue("hb_year", 6000000000702L);
        // hb_period takes a list of member ids, while scenario and year take one id each.
        model.getModel().setValue("hb_period", List.of(6000000000703L));
        periods.click("btnok");
        com.alibaba.fastjson.JSONObject row = com.alibaba.fastjson.JSON.parseObject((String) report.getModel().getValue("period_json_tag"))
                .getJSONArray("hbm01").getJSONObject(0);
        assertEquals(List.of(6000000000302L), row.getJSONArray("hb_datatable").toJavaList(Long.class));
        assertEquals(6000000000701L, row.getLongValue("hb_scenario"));
        assertEquals(List.of(6000000000703L), row.getJSONArray("hb_period").toJavaList(Long.class));
        // Reopening the dialog fills the saved row back in, so hb_scenario holds the chosen member
        // again.
        report.click("report_period");
        assertEquals(6000000000701L, ((DynamicObject) report.lastShown().lastShown().getModel().getValue("hb_scenario", 0)).getPkValue(),
                "the saved rows are filled back (model number in capitals)");
    }
}
