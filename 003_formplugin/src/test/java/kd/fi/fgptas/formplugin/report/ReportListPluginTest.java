/*
 * Drives the report list form in the test host and checks what it sends and opens. setUp clears
 * the host and loads the report fixture before each test. openList opens the list under a main
 * page view. The first test walks one session through the grid, the card view and its fast filter,
 * add-new, base info, download, both hyperlinks, the visualization view, an edit lock taken over
 * from a second session, and delete. The second test adds an org and a report and checks that an
 * entity filter narrower than the container's orgs is not widened.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.host.ClientActions;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

class ReportListPluginTest {
    /**
     * Row ids of the two fixture reports; the grid is expected to send them in this order.
     */
    private static final long JANUARY = 1900000000000000061L;
    private static final long FEBRUARY = 1900000000000000062L;

    @BeforeEach
    void setUp() throws IOException {
        // The host is reset before the load, so the fixture is the starting data for each test.
        Host.reset();
        DataFile.load(Path.of("src/test/resources/report.json"));
    }

    /**
     * Forms opened by the list appear on list.lastShown() or main.lastShown(), depending on which
     * view the plugin shows them from.
     */
    static HostView openList(HostView main) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fgptas_reportlist");
        return Host.create(parameter, main).start();
    }

    @Test
    void reportsAreListedOpenedAndDeleted() {
        HostView main = Host.create("bos_mainpage").start();
        HostView list = openList(main);
        BillList bills = list.getControl("billlistap");
        assertEquals(List.of(JANUARY, FEBRUARY), bills.getSent().get("rows"));

        list.getControl("toolbarap").itemClick("btn_cardview", "");
        JSONObject cards = (JSONObject) list.getControl("customcontrolap").getSent().get("data");
        assertEquals("DATA_LIST_VIEW", cards.getString("dataType"));
        // The cards come out February first, the reverse of the grid rows.
        assertEquals("二月报告,一月报告", cards.getJSONArray("data").stream()
                .map(c -> ((JSONObject) c).getString("name")).reduce((a, b) -> a + "," + b).get());
        ((kd.bos.filter.FilterContainer) list.getControl("filtercontainerap")).search(Map.of(),
                List.of(new QFilter("name", "like", "%一月%")));
        // The card data is read again after each search; a name filter matching only the January
        // report leaves one card.
        cards = (JSONObject) list.getControl("customcontrolap").getSent().get("data");
        assertEquals(1, cards.getJSONArray("data").size(), "the fast filter");
        ((kd.bos.filter.FilterContainer) list.getControl("filtercontainerap")).search(Map.of(), List.of());
        // An empty filter list must give both cards back, so the earlier name filter has to be
        // dropped.
        cards = (JSONObject) list.getControl("customcontrolap").getSent().get("data");
        assertEquals(2, cards.getJSONArray("data").size(), "no filter left over");

        // The list view is restored before add-new, so the rest of the test acts on the grid.
        list.getControl("toolbarap").itemClick("btn_listview", "");
        list.getControl("toolbarap").itemClick("btn_addnew", "");
        assertEquals("fgptas_report", list.lastShown().getFormId());
        // The new-report form hands a pk back and closes; the list reports the save as its first
        // message.
        list.lastShown().returnDataToParent(FEBRUARY);
        list.lastShown().close();
        assertEquals("success: 保存成功", list.getMessages().get(0));
        // Base info opens the selected row, so the asserted pk is the one selected here.
        bills.select(JANUARY);
        list.getControl("toolbarap").itemClick("btn_baseinfo", "");
        assertEquals(JANUARY, ((BillShowParameter) list.lastShown().getFormShowParameter()).getPkId());

        bills.select(JANUARY);
        list.invokeOperation("download");
        // The first client action recorded is the download, with its URL as the second element.
        Object[] download = ((ClientActions) list.getService(IClientViewProxy.class)).getActions().get(0);
        assertEquals("download", download[0]);
        assertEquals(true, download[1].toString().endsWith("/fgptas/report/FR-01.docx"));

        // The model_name link opens the linked model bill by its own id, not the report.
        bills.hyperLinkClick("model_name", JANUARY);
        assertEquals(1900000000000000051L, ((BillShowParameter) list.lastShown().getFormShowParameter()).getPkId());
        bills.rowClick(JANUARY);
        list.invokeOperation("donothing");
        // The row click plus the donothing operation opens the visualization on the main page,
        // captioned with the report name.
        assertEquals("fatvs_aiword_reportshow", main.lastShown().getFormId());
        assertEquals("一月报告-可视化", main.lastShown().getFormShowParameter().getCaption());

        bills.hyperLinkClick("number", FEBRUARY);
        assertEquals("fgptas_report_text", list.lastShown().getFormId(), "no WPS: the text view");
        // A new global session id makes the same user look like a second login, so the second
        // list's link asks to force out the first before it opens the text view.
        RequestContext.get().setGlobalSessionId("another-session");
        HostView other = openList(main);
        ((BillList) other.getControl("billlistap")).hyperLinkClick("number", FEBRUARY);
        assertEquals("confirm: 张三 正在PC端编辑该记录，请确认是否强制踢出另一个登录用户。",
                other.getMessages().get(0), "the same user in another session");
        other.answerConfirm(true);
        assertEquals("fgptas_report_text", other.lastShown().getFormId(), "the lock is taken over");

        bills.select(JANUARY);
        // Delete asks for confirmation; the last message counts the deleted rows and the grid is
        // sent again without January.
        list.invokeOperation("delete");
        list.answerConfirm(true);
        assertEquals("success: 成功删除1条数据。", list.getMessages().get(list.getMessages().size() - 1));
        assertEquals(List.of(FEBRUARY), bills.getSent().get("rows"));
    }

    @Test
    void anOrgFilterNarrowerThanTheMainOrgsStaysNarrower() {
        // Adds a second org and a report that belongs to it, on top of the file fixture.
        DataFile.load(JSONObject.parseObject("{\"rows\": {\"bos_org\": [{\"id\": 1900000000000000012, \"number\": \"BJ\", \"name\": \"北京公司\"}],"
                + " \"fgptas_report\": [{\"id\": 1900000000000000063, \"number\": \"FR-03\", \"name\": \"北京报告\", \"entity\": 1900000000000000012,"
                + " \"model\": 1900000000000000051}]}}"));
        HostView list = openList(Host.create("bos_mainpage").start());
        kd.bos.filter.FilterContainer filters = list.getControl("filtercontainerap");
        // The container is given both org ids, but the search below asks only for the first.
        filters.init(List.of(1900000000000000011L, 1900000000000000012L));
        filters.search(Map.of(), List.of(new QFilter("entity", "in", new java.util.ArrayList<>(List.of(1900000000000000011L)))), List.of());
        // The report under the second org must stay out of the rows.
        assertEquals(List.of(JANUARY, FEBRUARY), ((BillList) list.getControl("billlistap")).getSent().get("rows"));
    }
}
