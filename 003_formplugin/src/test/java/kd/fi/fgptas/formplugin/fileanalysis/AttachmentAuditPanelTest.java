/*
 * Tests the attachment audit panel shown over an expense bill: the summary and chat of a finished
 * audit, the no-audit form with its retry and progress bar, the progress task ending on a final
 * status, and the privacy dialogs. setUp loads the audit data from BillAuditServiceTest and starts
 * the bill view, which is the parent the panel is created on. Audits run through the dispatched
 * gptAudit service before the panel is built. Status is read back from the audit record or from
 * the page cache.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.services.GaiService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.fgptas.business.audit.AuditProgressTask;
import kd.fi.fgptas.service.BillAuditServiceTest;

class AttachmentAuditPanelTest {
    /**
     * Bill whose audit gives the known reply and a knowledge base.
     */
    private static final long BILL = 5000000000401L;
    private HostView bill;

    @BeforeEach
    void setUp() throws Exception {
        BillAuditServiceTest.loadAuditData();
        bill = Host.create("fa_expense").start();
    }

    /**
     * Panel parameter carrying the bill id and entity whose audit the panel reads.
     */
    private FormShowParameter panel() {
        FormShowParameter panel = new FormShowParameter();
        panel.setFormId("fgptas_audit_show");
        panel.setCustomParam("entityid", BILL);
        panel.setCustomParam("entityobject", "fa_expense");
        return panel;
    }

    /**
     * Runtime status of the bill's audit record; the tests wait for 3.
     */
    private String status() {
        return BillAuditServiceTest.audit(BILL).getString("runtimestatus");
    }

    @Test
    void panelShowsTheSummaryAndTheChatFindsTheKnowledgeBase() {
        // Shown through the bill, the panel is cancelled by the licence gate; created directly
        // with the bill as parent, it goes past the gate.
        bill.showForm(panel());
        assertTrue(bill.lastShown().isCancelled(), "the licence gate refuses the panel");
        DispatchServiceHelper.invokeBizService("fi", "fgptas", "BillAuditService", "gptAudit", "fa_expense", BILL, false);

        HostView panel = Host.create(panel(), bill).start();
        Map<?, ?> shown = (Map<?, ?>) panel.getControl("attachment_custom_ctrl").getSent().get("data");
        assertTrue(shown.get("value").toString().contains(BillAuditServiceTest.REPLY));

        // Chat opens the sidebar on the bill's page, not the panel's, and the chat action maps
        // that page to the audit's knowledge base id.
        panel.click("chat");
        Object[] sidebar = GaiService.getSidebar().get(0);
        assertEquals(5000000000301L, sidebar[0]);
        assertEquals(bill.getPageId(), sidebar[1], "the sidebar sits on the main page");
        Map<String, String> params = new HashMap<>();
        params.put("PAGE_ID", (String) sidebar[1]);
        params.put("USER_INPUT", "Is the invoice valid?");
        Map<String, String> answer = new AuditChatAction().invokeAction("BILL_AUDIT_CHAT", params);
        Object repo = BillAuditServiceTest.audit(BILL).getDynamicObject("gairepo").getPkValue();
        assertEquals(Map.of("repoIds", String.valueOf(repo)), answer);
    }

    @Test
    void resummariseShowsProgressUntilTheSummaryIsBack() throws InterruptedException {
        HostView panel = Host.create(panel(), bill).start();
        // With no audit record, the panel shows the no-audit form, with retry visible.
        HostView noAudit = panel.lastShown();
        assertEquals("fgptas_no_audit_show", noAudit.getFormId(), "no record yet");
        assertEquals(Boolean.TRUE, noAudit.isVisible("retryap"));

        noAudit.click("retryap");
        ProgressBar bar = noAudit.getControl("progressbarap");
        assertTrue(bar.isRunning());
        // Polls the page cache up to 150 times at 100 ms, about 15 s, for status 3; the next tick
        // then stops the bar and shows the summary form.
        for (int i = 0; i < 150 && !"3".equals(noAudit.getPageCache().get("runtimestatus")); i++) {
            Thread.sleep(100);
        }
        bar.tick();
        assertTrue(!bar.isRunning());
        HostView summary = noAudit.lastShown();
        assertEquals("fgptas_audit_show", summary.getFormId());
        assertEquals("3", status());

        // Resummarise on a panel that has a record shows the status form with statusKey 1.
        panel = Host.create(panel(), bill).start();
        panel.click("resummarize");
        assertEquals("1", panel.lastShown().getFormShowParameter().getCustomParam("statusKey"));
        panel.lastShown().close();
    }

    @Test
    void progressEndsOnAFinalStatusWithoutAKnowledgeBase() {
        // Bill 403 gives no knowledge base, so the progress task must end by itself within five
        // seconds, with status 4 in the cache.
        DispatchServiceHelper.invokeBizService("fi", "fgptas", "BillAuditService", "gptAudit", "fa_expense", 5000000000403L, false);
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> new AuditProgressTask(bill.getPageId(), 5000000000403L, "fa_expense").run(), "no attachment: the task ends");
        assertEquals("4", bill.getPageCache().get("runtimestatus"));
    }

    @Test
    void progressOfAFinishedAuditEndsAtOnce() {
        DispatchServiceHelper.invokeBizService("fi", "fgptas", "BillAuditService", "gptAudit", "fa_expense", BILL, false);
        // For an audit that has already finished, progress goes straight to 100 and status 3.
        assertTimeoutPreemptively(Duration.ofSeconds(3),
                () -> new AuditProgressTask(bill.getPageId(), BILL, "fa_expense").run(), "no new look at the knowledge base");
        assertEquals("100", bill.getPageCache().get("progress"));
        assertEquals("3", bill.getPageCache().get("runtimestatus"));
    }

    @Test
    void privacyDialogsGuardThePanel() {
        // Removing the tenant agreement makes the panel show the agreement dialog; closing it
        // leaves the status 8 form with a message naming the GPT assistant.
        DeleteServiceHelper.delete("gai_privacy_agreement",
                new QFilter("agreementtype", "=", "tenantAgreement").toArray());
        HostView panel = Host.create(panel(), bill).start();
        HostView dialog = panel.lastShown();
        assertEquals("tenantAgreement", dialog.getFormShowParameter().getCustomParam("agreementType"));
        dialog.close();
        assertEquals("8", panel.lastShown().getFormShowParameter().getCustomParam("statusKey"),
                "an unsigned agreement shows the privacy status");
        assertTrue(String.valueOf(panel.lastShown().getControl("msgap").getSent().get("text")).contains("GPT assistant"));

        // As another user, retry keeps status 8, and a new panel shows only a message asking to
        // contact the admin.
        RequestContext.get().setCurrUserId(5000000000102L);
        panel.lastShown().click("retryap");
        assertEquals("8", panel.lastShown().getFormShowParameter().getCustomParam("statusKey"), "no retry for a user");
        panel = Host.create(panel(), bill).start();
        assertNull(panel.lastShown(), "nor an audit while the tenant has not signed");
        assertEquals("message: 您的企业还未签署苍穹GPT服务协议，请联系管理员进行签署。", panel.getMessages().get(0));
    }
}
