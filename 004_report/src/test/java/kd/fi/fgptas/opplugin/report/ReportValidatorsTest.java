/*
 * Checks the validators on report templates, report types and reports against rows loaded from
 * report-types.json. template() builds one unsaved template with one leaf outline, its required
 * base data and pairs of data sources, and save() returns only the error messages of a save. The
 * tests assert the exact messages and their order for template save and submit, including batches
 * with two templates of one type. Report types are opened as forms to assert which deletes and
 * renames are refused, and a report must name a template before it saves.
 */
package kd.fi.fgptas.opplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataFile;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Operations;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ReportValidatorsTest {
    /**
     * Ids of base data used as "data requirement" rows; a template that requires ORG and CURRENCY
     * but not PERIOD gets the error that org and report period are both needed.
     */
    private static final long ORG = 1792840570373267456L;
    private static final long PERIOD = 1820422664532206599L;
    private static final long CURRENCY = 1900000000000000021L;

    @BeforeEach
    void setUp() throws IOException {
        Host.reset();
        // The path is relative, so the tests must run from the module folder.
        DataFile.load(Path.of("src/test/resources/report-types.json"));
    }

    /**
     * Opens a bill form on a primary key; with a null key the parameter's default status, ADDNEW,
     * opens a new bill.
     */
    private static HostView open(String entity, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.setPkId(pk);
        return Host.create(parameter, null).start();
    }

    /** A template of the given type whose one leaf outline has the given content and data sources (table, column). */
    private static DynamicObject template(long type, String content, long[] required, String... sources) {
        // Every template gets the same creating org, so a new template of type 42 clashes with an
        // enabled template of that type which the loaded data already holds for that org.
        DynamicObject template = DataStore.newObject("fgptas_fireport_template");
        template.set("createorg", 1900000000000000011L);
        template.set("reporttype", type);
        // Each required id becomes one datarequire row with fbasedataid set.
        for (long id : required) {
            template.getDynamicObjectCollection("datarequire").addNew().set("fbasedataid", id);
        }
        DynamicObject outline = template.getDynamicObjectCollection("outlineentry").addNew();
        outline.set("outlinenumber", "1");
        outline.set("outlinename", "概况");
        outline.set("isleaf", true);
        outline.set("contentprompt_tag", content);
        // Sources are read in pairs of table and column, so an odd count would run past the end of
        // the array; for example "t_cost", "cost", null, "", "t_sales", "" gives three rows.
        for (int i = 0; i < sources.length; i += 2) {
            DynamicObject source = outline.getDynamicObjectCollection("datasourcesubentry").addNew();
            source.set("datatable", sources[i]);
            source.set("dataprop", sources[i + 1]);
        }
        return template;
    }

    /**
     * An empty list means the save raised no errors.
     */
    private static List<String> save(DynamicObject template) {
        return Operations.execute("fgptas_fireport_template", "save", new DynamicObject[] {template}).getErrors();
    }

    @Test
    void templateSaveAndSubmitAreGuarded() {
        // Type 41 with org, period and currency and one data source saves with no errors; the
        // missing mapping of the currency field is not among the errors.
        assertEquals(List.of(), save(template(1900000000000000041L, "写出概况。", new long[] {ORG, PERIOD, CURRENCY},
                "t_sales", "amount")), "a missing mapping of another global field is only a notice");

        // Type 42 without PERIOD, with empty content and three source rows: the second row is
        // blank and the third has no column.
        DynamicObject template = template(1900000000000000042L, "", new long[] {ORG, CURRENCY},
                "t_cost", "cost", null, "", "t_sales", "");
        // The five errors arrive in this order: an existing template of the type for this org, the
        // empty content, the missing period, the empty column, reported as row 3 because the blank
        // row still counts, and the org field unmapped in the cost table.
        assertEquals(List.of("总部（HQ）已经存在本组织创建且可用的月度报告（RT-02）模板。",
                "叶子节点大纲{1 概况}中“内容要求”不能为空。",
                "“数据整体要求”字段必须配置“组织”和“报告期间”字段。",
                "叶子节点大纲{1 概况}数据来源的第3行“数据表列”不能为空。",
                "数据来源-数据表未完全配置“数据整体要求”字段映射关系：组织字段在{成本表}表未维护映射关系，请确认是否提交。"),
                save(template));
        // The blank second source row is removed on save, leaving two rows.
        assertEquals(2, template.getDynamicObjectCollection("outlineentry").get(0)
                .getDynamicObjectCollection("datasourcesubentry").size(), "the blank data source row is dropped");

        DynamicObject twin = template(1900000000000000041L, "写出概况。", new long[] {ORG, PERIOD});
        OperationResult batch = Operations.execute("fgptas_fireport_template", "submit",
                new DynamicObject[] {twin, template(1900000000000000041L, "写出概况。", new long[] {ORG, PERIOD})});
        // Two templates of one report type in a single submit give a single batch error.
        assertEquals(List.of("不允许批量操作具有相同报告类型的模版。"), batch.getErrors());
    }

    @Test
    void eachTemplateOfABatchIsCheckedBesideTheTwinTypes() {
        OperationResult batch = Operations.execute("fgptas_fireport_template", "submit", new DynamicObject[] {
                template(1900000000000000041L, "", new long[] {ORG, PERIOD}), template(1900000000000000041L, "写出概况。", new long[] {ORG, PERIOD})});
        // The twin-type error does not stop the per-template checks, so the first template's empty
        // content is also reported.
        assertEquals(List.of("不允许批量操作具有相同报告类型的模版。", "叶子节点大纲{1 概况}中“内容要求”不能为空。"), batch.getErrors());
    }

    @Test
    void typeOfAReportWhoseTemplateIsDisabledStays() {
        HostView type = open("fgptas_report_type", 1900000000000000044L);
        type.invokeOperation("delete");
        // Type 44 cannot be deleted because a financial report refers to it, even though its
        // template is disabled.
        assertEquals(List.of("error: RT-04：当前报告类型已被财务报告引用，无法删除。"), type.getMessages());
    }

    @Test
    void reportTypesInUseKeepTheirNameAndStay() {
        HostView preset = open("fgptas_report_type", 1900000000000000041L);
        // Type 41 is preset, 42 is referenced by a template and 43 by a report; each delete is
        // refused with its own message, each prefixed "error: ".
        assertFalse(preset.invokeOperation("delete").isSuccess());
        HostView byTemplate = open("fgptas_report_type", 1900000000000000042L);
        byTemplate.invokeOperation("delete");
        HostView byReport = open("fgptas_report_type", 1900000000000000043L);
        byReport.invokeOperation("delete");
        assertEquals(List.of("error: 预置的财务报告类型不允许删除。"), preset.getMessages());
        assertEquals(List.of("error: RT-02：当前报告类型已被报告模板引用，如需删除，请与对应报告模板解除关联。"), byTemplate.getMessages());
        assertEquals(List.of("error: RT-03：当前报告类型已被财务报告引用，无法删除。"), byReport.getMessages());

        byTemplate.getModel().setValue("name", "月报");
        assertFalse(byTemplate.invokeOperation("save").isSuccess());
        // Index 1, because the view keeps the earlier delete error at index 0.
        assertEquals("error: 被模板引用的报告类型不允许编辑名称。", byTemplate.getMessages().get(1));
        preset.getModel().setValue("name", "年报");
        // The preset type takes a new name because nothing references it.
        assertTrue(preset.invokeOperation("save").isSuccess(), "a type in no use takes a new name");
        preset.getModel().setValue("name", "年度报告");
        preset.invokeOperation("delete");
        // Deleting after a second rename is still refused, so the preset type stays in the store.
        assertNotNull(BusinessDataServiceHelper.loadSingle(1900000000000000041L, "fgptas_report_type"));
    }

    @Test
    void reportIsSavedOnlyWithATemplate() {
        // A new report with only a name is refused until its template field (model) is set.
        HostView report = open("fgptas_report", null);
        report.getModel().setValue("name", "二月报告");
        assertFalse(report.invokeOperation("save").isSuccess());
        assertEquals(List.of("error: 报告模板不能为空。"), report.getMessages());
        report.getModel().setValue("model", 1900000000000000051L);
        assertTrue(report.invokeOperation("save").isSuccess());
    }
}
