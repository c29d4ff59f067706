/*
 * Exercises the GPT app home page: the dashboard labels, access ranking and skill combo built from
 * access-log rows, and the privacy-agreement dialogs shown on start. Helpers write agreement rows
 * and access logs directly through the service helpers, so each test sets up its data first and
 * then starts the view. setUp loads an admin user, a non-admin user and three skills, one of them
 * disabled.
 */
package kd.fi.fgptas.formplugin.apphome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;

class AppHomeFormPluginTest {
    /**
     * Admin user; it is also the data file's user, so it is the current user unless a test
     * switches it.
     */
    private static final long LILY = 4000000000001L;
    /**
     * Non-admin user, who cannot sign for the tenant.
     */
    private static final long TOM = 4000000000002L;

    @BeforeEach
    void setUp() {
        Host.reset();
        DataFile.load(JSON.parseObject("{\"user\": " + LILY + ", \"rows\": {"
                + "\"bos_user\": [{\"id\": " + LILY + ", \"isadmin\": true}, {\"id\": " + TOM + ", \"isadmin\": false}],"
                + "\"fgptas_skill\": ["
                + "{\"name\": \"Index questions\", \"skilltype\": \"INDEX_ANALYSIS\", \"enable\": \"1\"},"
                + "{\"name\": \"Financial reports\", \"skilltype\": \"FINANCIAL_REPORTS\", \"enable\": \"1\"},"
                + "{\"name\": \"Attachment review\", \"skilltype\": \"ATTACHMENT_REVIEW\", \"enable\": \"0\"}]}}"));
    }

    /**
     * Saves a gai_privacy_agreement row of the given type for the user, the same kind of row the
     * page checks when it decides which dialog to show.
     */
    private static void agree(String type, long user) {
        DynamicObject agreement = BusinessDataServiceHelper.newDynamicObject("gai_privacy_agreement");
        agreement.set("agreementtype", type);
        agreement.set("user", user);
        SaveServiceHelper.save(new DynamicObject[] {agreement});
    }

    /**
     * Sets the current user before logging, because the helper is called without a user id. A
     * failed use writes only the first log row; a success also updates that row with a TRUE
     * result.
     */
    private static void use(long user, String skill, boolean success) {
        RequestContext.get().setCurrUserId(user);
        GPTSkillAccesslogHelper.accesslog(skill);
        if (success) {
            GPTSkillAccesslogHelper.updateAccessLog(skill, Boolean.TRUE);
        }
    }

    @Test
    void dashboardShowsTheLast30DaysAndTheRanking() {
        agree("tenantAgreement", LILY);
        agree("userAgreement", LILY);
        use(LILY, "INDEX_ANALYSIS", true);
        use(LILY, "INDEX_ANALYSIS", false);
        use(TOM, "FINANCIAL_REPORTS", true);
        // A successful log dated 60 days back falls outside the default 30-day window. It is left
        // out of the first label figures and is counted only after the start date moves back 90
        // days.
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("fgptas_skillaccesslog");
        old.set("userid", TOM);
        old.set("skillnumber", "INDEX_ANALYSIS");
        old.set("result", Boolean.TRUE);
        old.set("accesstime", DateUtils.addDays(new Date(), -60));
        SaveServiceHelper.save(new DynamicObject[] {old});
        // Restores the admin, since the last use call left the non-admin as current user.
        RequestContext.get().setCurrUserId(LILY);

        HostView home = Host.open("fgptas_gptapphome");
        assertTrue(home.isCancelled(), "the licence gate refuses");

        // Within the window there are two users, three uses, two distinct skills and two successes
        // out of three, which the page shows as 66.67%.
        home = Host.create("fgptas_gptapphome").start();
        assertEquals("2", home.getControl("users_label").getSent().get("text"));
        assertEquals("3", home.getControl("total_label").getSent().get("text"));
        assertEquals("2", home.getControl("skillcount_label").getSent().get("text"));
        assertEquals("66.67%", home.getControl("success_label").getSent().get("text"));
        assertEquals(List.of(), home.getMessages(), "no privacy dialog for a user who signed");
        assertTrue(home.getShownForms().isEmpty());

        // The index skill's ranking total is 3 because it counts the 60-day-old log too, so the
        // ranking is not limited to the window used by the labels.
        List<?> ranking = (List<?>) home.getControl("apphome_right_list").getSent().get("data");
        assertEquals("Index questions", ((Map<?, ?>) ranking.get(0)).get("fskillname"));
        assertEquals("3", ((Map<?, ?>) ranking.get(0)).get("total"));
        assertEquals("1", ((Map<?, ?>) ranking.get(1)).get("total"));
        assertEquals(ranking, home.getControl("accessranking").getSent().get("data"));
        // The combo puts ALL first and then only the enabled skills, so the disabled attachment
        // skill is absent.
        @SuppressWarnings("unchecked")
        List<ComboItem> combo = (List<ComboItem>) home.getControl("skillnumber").getSent().get("items");
        assertEquals(List.of("ALL", "INDEX_ANALYSIS", "FINANCIAL_REPORTS"),
                combo.stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals(List.of("全部", "Index questions", "Financial reports"),
                combo.stream().map(item -> item.getCaption().getLocaleValue()).collect(Collectors.toList()));

        // Changing the skill filter refreshes the labels: the financial skill has one use, which
        // succeeded, shown as 100% without decimals.
        home.getModel().setValue("skillnumber", "FINANCIAL_REPORTS");
        assertEquals("1", home.getControl("total_label").getSent().get("text"));
        assertEquals("100%", home.getControl("success_label").getSent().get("text"));
        // With the start date 90 days back, the 60-day-old log joins the two recent ones for the
        // index skill, giving 3.
        home.getModel().setValue("accesstime_startdate", DateUtils.addDays(new Date(), -90));
        home.getModel().setValue("skillnumber", "INDEX_ANALYSIS");
        assertEquals("3", home.getControl("total_label").getSent().get("text"));
    }

    @Test
    void privacyDialogsFollowTheAgreementsSigned() {
        // With no agreement saved, the admin is offered the tenant agreement form, and closing it
        // without signing closes the home.
        HostView home = Host.create("fgptas_gptapphome").start();
        HostView dialog = home.lastShown();
        assertEquals("gai_privacy_agreement", dialog.getFormId());
        assertEquals("tenantAgreement", dialog.getFormShowParameter().getCustomParam("agreementType"));
        dialog.close();
        assertTrue(home.isClosed(), "an admin who does not sign leaves");

        // The non-admin cannot sign for the tenant, so a confirm box is shown whose single answer
        // closes the page.
        RequestContext.get().setCurrUserId(TOM);
        home = Host.create("fgptas_gptapphome").start();
        home.answerConfirm(true);
        assertTrue(home.isClosed(), "the one button of the contact-admin box closes the page");

        // Once the tenant has signed, the admin sees the privacy tip; agreeing leads on to the
        // user agreement and the page stays open.
        agree("tenantAgreement", LILY);
        home = Host.create("fgptas_gptapphome").start();
        assertEquals("fgptas_privacy_tip", home.lastShown().getFormId());
        home.lastShown().returnDataToParent("agree");
        home.lastShown().close();
        assertEquals("userAgreement", home.lastShown().getFormShowParameter().getCustomParam("agreementType"));
        assertFalse(home.isClosed());
    }
}
