/*
 * Generates a report through the GPT chat actions, opens it in the report designer from the report
 * list, and follows the page's custom-control events. These cover rendering by polling, refresh,
 * table-to-chart, saving back to the file service, download and exit. The design view sends
 * everything to the page through customcontrolap, and render keeps polling EVENT_CONTENT until an
 * answer has status 1, which waits out the background generation. setUpWps and render are also
 * used by ReportFormPluginTest.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.form.IClientViewProxy;
import kd.bos.host.ClientActions;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.services.GaiPromptService;
import kd.bos.host.services.WpsEditor;
import kd.bos.list.BillList;
import kd.bos.mutex.impl.MutexFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.fi.fgptas.business.report.action.CallReportGenerateAction;
import kd.fi.fgptas.business.report.action.CheckMatchedDataAction;

class ReportDesignPluginTest {

    /** WPS set up, and the template's cover (with the lines the generation reads: 报告名称, 组织, 财年, 期间). */
    static void setUpWps(String cover) {
        // Saves the document editor's three app parameters; wps_url and wps_appid later show up in
        // the page's wpsUrl.
        for (String[] param : new String[][] {{"wps_url", "http://wps"}, {"wps_appid", "app"}, {"wps_appkey", "key"}}) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_appparameter");
            row.set("app", "fgptas");
            row.set("name", param[0]);
            row.set("value", param[1]);
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
        // The cover is stored on template 6000000000501, the template both generation paths use.
        DynamicObject template = BusinessDataServiceHelper.loadSingle(6000000000501L, "fgptas_fireport_template");
        template.set("covercontent", cover);
        SaveServiceHelper.save(new DynamicObject[] {template});
    }

    /** A report generated through the GPT chat actions from the report area's data, with WPS set up. */
    private static long generateReport() throws Exception {
        kd.fi.fgptas.business.report.ReportGenerationTest.loadReportData();
        setUpWps("报告名称：经营分析\n组织：{组织}\n财年：2024年\n报告期间：{报告期间}");
        GaiPromptService.clear();
        // Canned LLM reply for the REPORT_CONTENT prompt: one line followed by a markdown table,
        // later rendered as a text item and a table item.
        GaiPromptService.reply("REPORT_CONTENT", "销售额如下：\n|项目|金额|\n|----|----|\n|销售额|1250|");

        Map<String, String> params = new HashMap<>();
        params.put("orgId", "6000000000001");
        params.put("templateId", "6000000000501");
        params.put("matchedResults", "{\"kingdee_sales\":{\"kingdee_period\":[\"2024年3月\"]}}");
        // The match action returns a blank document's wordId and the checkedResults that generate
        // needs. That wordId is also the id of the fgptas_report row.
        Map<String, String> blank = new CheckMatchedDataAction().invokeAction("match", params);
        params.put("wordId", blank.get("wordId"));
        params.put("checkedResults", blank.get("checkedResults"));
        params.put("userInput", "生成华东公司2024年3月的经营分析报告");
        assertEquals("报告生成完成。", new CallReportGenerateAction().invokeAction("generate", params).get("endMsg"));
        return Long.parseLong(blank.get("wordId"));
    }

    /**
     * The data object the custom control last sent to the page.
     */
    static JSONObject sent(HostView design) {
        return (JSONObject) design.getControl("customcontrolap").getSent().get("data");
    }

    /** The page's polls (EVENT_CONTENT) until the render is over: the items it streamed; the last answer in {@code last}. */
    static JSONArray render(HostView design, JSONObject[] last) throws InterruptedException {
        JSONArray items = new JSONArray();
        // Polls at most 200 times, 50 ms apart, and stops once an answer has status 1. Each
        // answer's items are appended, so the result is the whole stream in order.
        for (int i = 0; i < 200 && (last[0] == null || last[0].getIntValue("status") != 1); i++) {
            Thread.sleep(50);
            design.customEvent("customcontrolap", "EVENT_CONTENT", "{\"primaryKey\":\"p\"}");
            last[0] = sent(design).getJSONObject("data");
            items.addAll(last[0].getJSONArray("items"));
        }
        return items;
    }

    private static String docId(HostView design) {
        return sent(design).getJSONObject("pageConfig").getString("docId");
    }

    @Test
    void generatedReportIsRenderedInTheDesignerAndSavedBack() throws Exception {
        long wordId = generateReport();
        // the cover, the outline and the content written in one millisecond
        DynamicObject chats = BusinessDataServiceHelper.loadSingle("fgptas_report_gptlog", "reportlog_tag",
                new QFilter("word", "=", wordId).and("gptnumber", "=", "GPT-IGPTAction").toArray());
        String tag = chats.getString("reportlog_tag");
        // The inner replaceAll finds the first time value in the tag, and the outer one writes
        // that value over every time entry.
        chats.set("reportlog_tag", tag.replaceAll("time\\\\\":\\d+", "time\\\\\":" + tag.replaceAll("(?s).*?time\\\\\":(\\d+).*", "$1")));
        SaveServiceHelper.save(new DynamicObject[] {chats});
        HostView main = Host.create("bos_mainpage").start();
        ((BillList) ReportListPluginTest.openList(main).getControl("billlistap")).hyperLinkClick("number", wordId);
        HostView design = main.lastShown();
        JSONObject page = sent(design).getJSONObject("pageConfig");
        assertEquals("DATA_INIT", sent(design).getString("dataType"));
        // The url ends with an empty _w_fileurl because no file has been saved for the report yet.
        assertEquals("http://wps/office/w/" + docId(design) + "?_w_appid=app&_w_readonly=false&_w_fileurl=", page.getString("wpsUrl"));
        assertTrue(page.getBoolean("autoStart"));

        JSONObject[] last = new JSONObject[1];
        JSONArray items = render(design, last);
        // The cover gives the org, the report name and the period. The outline and content follow,
        // and the table comes as rows of cells, each with text and bold.
        assertEquals("[华东公司, 经营分析, 2024年3月, null, 大纲, 1 销售分析, null, 1 销售分析, 销售额如下：, "
                + "[[{\"text\":\"项目\",\"bold\":false},{\"text\":\"金额\",\"bold\":false}],"
                + "[{\"text\":\"销售额\",\"bold\":false},{\"text\":\"1250\",\"bold\":false}]]]",
                items.stream().map(i -> ((JSONObject) i).getString("content")).collect(Collectors.toList()).toString());
        assertEquals("{\"msg\":\"生成文档完毕\",\"type\":1,\"percent\":100}", last[0].getString("progress"));

        // Refresh first asks the page whether the document changed. The answer false means
        // unchanged, so the same report is rendered again from the start.
        design.getControl("toolbarap").itemClick("btn_refresh", "");
        assertEquals("DATA_DOCUMENT_CHANGED", sent(design).getString("dataType"));
        design.customEvent("customcontrolap", "EVENT_DOCUMENT_CHANGED", "{\"data\":false}");
        String docId = docId(design);
        assertEquals(items.size(), render(design, new JSONObject[1]).size(), "an unsaved report is rendered anew");

        // Table 1 becomes a bar chart. Its non-numeric first column gives the series name, and the
        // numbers give the data.
        design.customEvent("customcontrolap", "EVENT_TABLE2CHART", "{\"index\":1,\"type\":\"analysis_bar_chart_bar_areata\",\"primaryKey\":\"t\"}");
        assertEquals("[{\"data\":[1250],\"name\":\"销售额\",\"type\":\"bar\"}]", JSON.toJSONString(sent(design).getJSONObject("data").get("series")));

        design.getControl("toolbarap").itemClick("btn_save", "");
        assertEquals("DATA_SAVE", sent(design).getString("dataType"));
        // The editor is given a document for docId. EVENT_SAVE then copies it to the file service
        // and stores its url on the report.
        byte[] document = items.toJSONString().getBytes(StandardCharsets.UTF_8);
        WpsEditor.save(docId, document);
        design.customEvent("customcontrolap", "EVENT_SAVE", "{\"pageConfig\":{\"docId\":\"" + docId + "\"}}");
        String url = BusinessDataServiceHelper.loadSingle(wordId, "fgptas_report").getString("url");
        assertArrayEquals(document, FileService.getInstance().download(url));
        // Download sends the attachment's full url to the client as its first action.
        design.invokeOperation("download");
        assertEquals(UrlService.getAttachmentFullUrl(url), ((ClientActions) design.getService(IClientViewProxy.class)).getActions().get(0)[1]);

        // After the save, a refresh with changes asks for confirmation. Once confirmed, the saved
        // file is loaded and rendering streams nothing, and the last message says why.
        design.getControl("toolbarap").itemClick("btn_refresh", "");
        design.customEvent("customcontrolap", "EVENT_DOCUMENT_CHANGED", "{\"data\":true}");
        design.answerConfirm(true);
        assertTrue(sent(design).getJSONObject("pageConfig").getString("wpsUrl").endsWith("_w_fileurl=" + url), "the saved file");
        assertEquals(0, render(design, new JSONObject[1]).size());
        assertEquals(List.of("success: 刷新成功。", "success: 保存成功。", "confirm: 数据已修改，本操作会丢失修改的内容，是否确认继续？",
                "success: 刷新成功。", "error: 执行GPT分析过程中断:已保存文档不能进行分析操作。"), design.getMessages());

        // Exiting with no changes closes the designer and releases the modify lock held on the
        // report.
        design.getControl("toolbarap").itemClick("btn_exit", "");
        design.customEvent("customcontrolap", "EVENT_DOCUMENT_CHANGED", "{\"data\":false}");
        assertTrue(design.isClosed());
        assertEquals(List.of(), MutexFactory.createDataMutex().getLockInfo(List.of(new MutexLockInfo(String.valueOf(wordId), null,
                "fgptas_report", "fgptas_report_design", "op_modify", true, null))), "the edit lock is released");
    }
}
