/*
 * Drives the skill list on the GPT app home. It lists the enabled skills, launches a sidebar skill
 * or a page skill, and opens the maintenance list and the skill settings list, each behind a
 * permission check. It also shows a skill's detail page with its guide cards and options. setUp
 * loads signed agreements, form metadata, one GPT process, a knowledge area allocation and three
 * skills, so the home opens without privacy dialogs. Each test starts the home, selects a grid row
 * with pick and clicks a button, then reads the messages, the sidebar record or the last shown
 * form. Permissions are granted partway through with Grants, so the order of clicks and grants
 * matters.
 */
package kd.fi.fgptas.formplugin.apphome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.AbstractGrid;
import kd.bos.host.DataFile;
import kd.bos.host.Grants;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.services.GaiService;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

class HomeSkillListPluginTest {
    private static final long USER = 4000000000001L;
    /**
     * The enabled GPT process that the sidebar skill and its task options point at; its desc
     * becomes the sidebar text.
     */
    private static final long PROCESS = 4000000000301L;
    /**
     * Skill opened in the sidebar; it has three guide cards and no maintenance form.
     */
    private static final long SIDEBAR_SKILL = 4000000000401L;
    /**
     * Skill opened as a list page, with both a report form and a maintenance form set.
     */
    private static final long PAGE_SKILL = 4000000000402L;
    private static final String QUERY = "47150e89000000ac";

    @BeforeEach
    void setUp() {
        Host.reset();
        // Each skill row carries its cards and options as nested rows, and the disabled third
        // skill keeps the list at two rows. The two task options differ only in modify time, which
        // sets their order on the detail page, and the report-template option has no template
        // saved. The form design name row gives the skill form the display name used in the
        // settings permission message.
        DataFile.load(JSON.parseObject("{\"user\": " + USER + ", \"rows\": {"
                + "\"bos_user\": [{\"id\": " + USER + "}],"
                + "\"gai_privacy_agreement\": [{\"agreementtype\": \"tenantAgreement\"},"
                + " {\"agreementtype\": \"userAgreement\", \"user\": " + USER + "}],"
                + "\"bos_formmeta\": [{\"id\": 4000000000501, \"number\": \"fgptas_report\"},"
                + " {\"id\": 4000000000502, \"number\": \"fgptas_datatable\"}],"
                + "\"gai_process\": [{\"id\": " + PROCESS + ", \"name\": \"Index\", \"desc\": \"Ask me\", \"enable\": \"1\", \"status\": \"C\"}],"
                + "\"gptas_knowledge_area\": [{\"id\": 4000000000601, \"masterid\": 4000000000601}],"
                + "\"gptas_klg_allocates\": [{\"id\": 4000000000602, \"knowledgearea\": 4000000000601}],"
                + "\"fgptas_skill\": ["
                + "{\"id\": " + SIDEBAR_SKILL + ", \"name\": \"Index questions\", \"description\": \"a\", \"skilltype\": \"INDEX_ANALYSIS\","
                + " \"enable\": \"1\", \"interactionmode\": \"SIDEBAR\", \"gpttaskid\": " + PROCESS + ", \"skillicon\": \"/i.png\","
                + " \"fgptas_skillcard\": ["
                + "  {\"cardname\": \"Ask\", \"datatabletype\": \"GPT_TASK\", \"fgptas_skillcardoption\": ["
                + "   {\"optionname\": \"Old\", \"optionjson\": \"{\\\"data_gpttask\\\":" + PROCESS + ",\\\"clicksidebar\\\":true}\", \"optionmodifytime\": \"2026-01-01 00:00:00\"},"
                + "   {\"optionname\": \"New\", \"optionjson\": \"{\\\"data_gpttask\\\":" + PROCESS + ",\\\"clicksidebar\\\":true}\", \"optionmodifytime\": \"2026-02-01 00:00:00\"}]},"
                + "  {\"cardname\": \"Read\", \"datatabletype\": \"KNOWLEDGE_BASE\", \"fgptas_skillcardoption\": ["
                + "   {\"optionname\": \"Policies\", \"optionjson\": \"{\\\"data_knowledge\\\":4000000000602}\"}]},"
                + "  {\"cardname\": \"Write\", \"datatabletype\": \"REPORT_TEMPLATE\", \"fgptas_skillcardoption\": ["
                + "   {\"optionname\": \"No template\", \"optionjson\": \"{\\\"clicksidebar\\\":false}\"}]}]},"
                + "{\"id\": " + PAGE_SKILL + ", \"name\": \"Reports\", \"description\": \"b\", \"skilltype\": \"FINANCIAL_REPORTS\","
                + " \"enable\": \"1\", \"interactionmode\": \"FUNCTION_INTERFACE\", \"formmetaid\": 4000000000501,"
                + " \"configformmetaid\": 4000000000502},"
                + "{\"name\": \"Off\", \"description\": \"c\", \"skilltype\": \"ATTACHMENT_REVIEW\", \"enable\": \"0\"}]},"
                + "\"tables\": {\"sys.meta\": {\"t_meta_formdesign_l\": [{\"fnumber\": \"fgptas_skill\", \"fname\": \"GPT技能\", \"flocaleid\": \"zh_CN\"}]}}}"));
    }

    /**
     * Starts a fresh home view on each call; the settings check uses a second one to see the
     * button state after the grants.
     */
    private static HostView home() {
        return Host.create("fgptas_gptapphome").start();
    }

    /**
     * Simulates a row click on the skill grid, which chooses the skill that the usebtn,
     * maintenancebtn and detailbtn clicks act on.
     */
    private static void pick(HostView home, int row) {
        ((AbstractGrid) home.getControl("skilllistentity")).rowClick(row);
    }

    @Test
    void skillListLaunchesSkillsAfterThePermissionChecks() {
        HostView home = home();
        assertEquals(2, home.getModel().getEntryRowCount("skilllistentity"));
        assertEquals("Index questions", home.getModel().getValue("skillname", 0));
        assertEquals(String.valueOf(SIDEBAR_SKILL), home.getModel().getValue("skillid", 0));
        // The settings button stays hidden until both settings permissions are granted later in
        // this test.
        assertEquals(Boolean.FALSE, home.isVisible("settingbtn"));

        // Using the sidebar skill records a sidebar opening with the process id, the home's page
        // id and the process description.
        pick(home, 0);
        home.click("usebtn");
        Object[] sidebar = GaiService.getSidebar().get(0);
        assertEquals(PROCESS, sidebar[0]);
        assertEquals(home.getPageId(), sidebar[1]);
        assertEquals("Ask me", sidebar[2]);

        // The page skill needs query permission on its report form. Here the message shows an
        // empty form name, while the skill form, which has a name row, is named further down.
        pick(home, 1);
        home.click("usebtn");
        assertEquals("error: 您没有“”的“查询”权限。", home.getMessages().get(0));
        Grants.grant(USER, "fgptas_report", QUERY, 0L);
        home.click("usebtn");
        assertEquals("fgptas_report", ((ListShowParameter) home.lastShown().getFormShowParameter()).getBillFormId());
        home.click("maintenancebtn");
        // One message more than before means the maintenance click was refused with an error.
        assertEquals(1, home.getMessages().size() - 1, "no permission on the maintenance list");
        Grants.grant(USER, "fgptas_datatable", QUERY, 0L);
        home.click("maintenancebtn");
        assertEquals("fgptas_datatable", ((ListShowParameter) home.lastShown().getFormShowParameter()).getBillFormId());

        // Settings needs query on the skill form and a second permission on the home form; after
        // both grants, a newly started home also shows the button.
        home.click("settingbtn");
        assertEquals("error: 您没有“GPT技能”的“查询”权限。", home.getMessages().get(home.getMessages().size() - 1));
        Grants.grant(USER, "fgptas_skill", QUERY, 0L);
        Grants.grant(USER, "fgptas_gptapphome", "4+QCBCX/I4LA", 0L);
        home.click("settingbtn");
        assertEquals("fgptas_skill", ((ListShowParameter) home.lastShown().getFormShowParameter()).getBillFormId());
        assertEquals(Boolean.TRUE, home().isVisible("settingbtn"));
    }

    @Test
    void maintenanceOfASkillWithoutItsPageOrDeletedIsRefused() {
        HostView home = home();
        pick(home, 0);
        home.click("maintenancebtn");
        assertEquals("error: 未配置维护页面，请联系管理员重新关联。", home.getMessages().get(0));
        // Deleted after the home was started, so row 1 still shows it and the click then finds no
        // skill.
        DeleteServiceHelper.delete("fgptas_skill", new QFilter("id", "=", PAGE_SKILL).toArray());
        pick(home, 1);
        home.click("maintenancebtn");
        assertEquals("error: 技能不存在。", home.getMessages().get(1));
    }

    @Test
    void skillDetailShowsGuideCardsAndOpensOptions() {
        HostView home = home();
        pick(home, 0);
        // Detail replaces the skill list: the list box is hidden and a preview form opens with the
        // skill name and its icon path joined to the host URL.
        home.click("detailbtn");
        HostView detail = home.lastShown();
        assertEquals("fgptas_guide_privew", detail.getFormId());
        assertEquals(Boolean.FALSE, home.isVisible("skilllistbox"));
        assertEquals("Index questions", detail.getControl("detail_skillname").getSent().get("text"));
        assertEquals("http://localhost/ierp//i.png", detail.getControl("detail_skillimg").getSent().get("url"));
        Map<?, ?> data = (Map<?, ?>) detail.getControl("fgptas_skill_guide_previe").getSent().get("data");
        List<?> guides = (List<?>) data.get("data");
        Map<?, ?> ask = (Map<?, ?>) guides.get(0);
        assertEquals("Ask", ask.get("guideName"));
        List<?> options = (List<?>) ask.get("guideOptions");
        // Options come newest modify time first, so New comes before Old.
        assertEquals("New", ((Map<?, ?>) options.get(0)).get("optionName"), "the latest option first");
        Object oldOption = ((Map<?, ?>) options.get(1)).get("optionId");

        // Clicking a task option with clicksidebar set opens the sidebar for its process.
        detail.customEvent("fgptas_skill_guide_previe", "optionclick",
                "{\"guideId\": " + ask.get("guideId") + ", \"optionId\": " + oldOption + "}");
        assertEquals(PROCESS, GaiService.getSidebar().get(0)[0]);

        // Pinning sets the option's modify time to now, which moves Old to the top once the
        // preview data is sent again; the query checks that the new time falls within the last
        // minute.
        detail.customEvent("fgptas_skill_guide_previe", "optionupclick", "{\"optionId\": " + oldOption + "}");
        assertEquals("success: 置顶成功", detail.getMessages().get(0));
        options = (List<?>) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) detail.getControl("fgptas_skill_guide_previe")
                .getSent().get("data")).get("data")).get(0)).get("guideOptions");
        assertEquals("Old", ((Map<?, ?>) options.get(0)).get("optionName"), "a pinned option comes first");
        Row pinned = DB.queryDataSet("test", DBRoute.of("fi"),
                "select foptionmodifytime from t_fgptas_skillcardoption where fdetailid = " + oldOption).next();
        assertTrue(pinned.getDate("foptionmodifytime").getTime() > System.currentTimeMillis() - 60_000);

        // The knowledge option opens the allocation form only after a permission on the knowledge
        // area form is granted.
        Map<?, ?> read = (Map<?, ?>) guides.get(1);
        String knowledge = "{\"guideId\": " + read.get("guideId") + ", \"optionId\": "
                + ((Map<?, ?>) ((List<?>) read.get("guideOptions")).get(0)).get("optionId") + "}";
        detail.customEvent("fgptas_skill_guide_previe", "optionclick", knowledge);
        assertEquals("error: 无“知识领域管理”的“进入知识领域”权限，请联系管理员。", detail.getMessages().get(1));
        Grants.grant(USER, "gptas_knowledge_area", "3OX2NUQ005JC", 0L);
        detail.customEvent("fgptas_skill_guide_previe", "optionclick", knowledge);
        assertEquals("gptas_klg_allocates", detail.lastShown().getFormId());
        // The write card's option has no template in its JSON, so clicking it reports a missing or
        // disabled template.
        Map<?, ?> write = (Map<?, ?>) guides.get(2);
        detail.customEvent("fgptas_skill_guide_previe", "optionclick", "{\"guideId\": " + write.get("guideId") + ", \"optionId\": "
                + ((Map<?, ?>) ((List<?>) write.get("guideOptions")).get(0)).get("optionId") + "}");
        assertEquals("error: 报告模板不存在或被禁用，请联系管理员重新关联报告模板。", detail.getMessages().get(2), "an option saved without its template");

        // Back closes the detail and shows the skill list again, and the home stays open.
        detail.click("backbtn");
        assertTrue(detail.isClosed());
        assertEquals(Boolean.TRUE, home.isVisible("skilllistbox"));
        assertFalse(home.isClosed());
    }
}
