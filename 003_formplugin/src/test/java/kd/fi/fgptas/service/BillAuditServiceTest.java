package kd.fi.fgptas.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataFile;
import kd.bos.host.Host;
import kd.bos.host.services.GaiPromptService;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Tests of BillAuditService against the rows in audit.json. Each test reloads them, because audits
 * write records.
 */
public class BillAuditServiceTest {
    public static final String REPLY = "The invoice total matches the claim.";

    /**
     * Public and static so other tests can load the same audit data.
     */
    public static void loadAuditData() throws Exception {
        Host.reset();
        DataFile.load(Path.of(BillAuditServiceTest.class.getResource("/audit.json").toURI()));
    }

    /**
     * Loads the audit record kept for one fa_expense bill.
     */
    public static DynamicObject audit(long billId) {
        return BusinessDataServiceHelper.loadSingle("fgptas_billaudit", new QFilter("entityid", "=", billId).toArray());
    }

    /**
     * Calls the service by name through dispatch and returns its boolean result.
     */
    private static boolean audit(String method, long billId) {
        return DispatchServiceHelper.invokeBizService("fi", "fgptas", "BillAuditService", method, "fa_expense", billId, false);
    }

    @BeforeEach
    void setUp() throws Exception {
        loadAuditData();
    }

    @Test
    void syncAuditSummarisesTheAttachmentsAfterCommit() {
        // The caller's user id is taken first, so the test can check it is back in place after the
        // audit.
        long caller = RequestContext.get().getCurrUserId();
        assertTrue(audit("gptAudit", 5000000000401L));
        assertEquals(caller, RequestContext.get().getCurrUserId(), "the GPT user's context stays with the audit");
        DynamicObject audit = audit(5000000000401L);
        assertEquals("3", audit.getString("runtimestatus"));
        assertEquals(REPLY, audit.getString("output_tag"));
        assertEquals("EX-001", audit.getString("billno"));
        // Only the invoice rule applies. The hotel rule needs an amount above 1000.
        assertEquals("Check the invoice total. ", audit.getString("element"), "the hotel rule needs more than 1000");
        List<DynamicObject> files = audit.getDynamicObject("gairepo").getDynamicObjectCollection("files");
        assertEquals(1, files.size(), "the exe is left out");
        assertEquals("/att/invoice.pdf", files.get(0).getString("filePath"));
        JSONObject call = GaiPromptService.getCalls().get(0);
        assertEquals(audit.getString("element"), call.getString("input"));
        // The prompt call is given the audit's own repo and its element text as input.
        assertEquals(audit.getDynamicObject("gairepo").getPkValue(), call.getJSONArray("repoIds").getLong(0));
        assertTrue(ECGlobalSession.getFailures().isEmpty());
    }

    @Test
    void twoAuditsOfOneBillAtOnceMakeOneRecord() throws Exception {
        // Two threads meet at a barrier so both audits of one bill start together. get() rethrows
        // any failure from either call.
        ExecutorService two = Executors.newFixedThreadPool(2);
        for (long bill = 5000000000401L; bill <= 5000000000403L; bill++) {
            long billId = bill;
            CyclicBarrier together = new CyclicBarrier(2);
            Callable<Boolean> call = () -> {
                together.await();
                return audit("gptAudit", billId);
            };
            for (Future<Boolean> done : two.invokeAll(List.of(call, call))) {
                done.get();
            }
            assertEquals(1, BusinessDataServiceHelper.load("fgptas_billaudit", "id",
                    new QFilter("entityid", "=", billId).toArray()).length, "one audit record per bill");
        }
        two.shutdown();
    }

    @Test
    void auditStopsWithoutAttachmentsOrTheGptUsersAgreement() {
        // Bill 403 has no attachments, so the audit ends at status "4" and the EC session records
        // a failure.
        assertTrue(audit("gptAudit", 5000000000403L));
        assertEquals("4", audit(5000000000403L).getString("runtimestatus"));
        assertEquals("向量化失败。", ECGlobalSession.getFailures().get(0).getMessage(), "the EC service asks for a retry");
        // Running the summary again still succeeds, but leaves the status at "4".
        assertTrue(OperationServiceHelper.executeOperate("cqgptcall", "fgptas_billaudit",
                new Object[] {audit(5000000000403L).getPkValue()}, OperateOption.create()).isSuccess(), "nothing to summarise");
        assertEquals("4", audit(5000000000403L).getString("runtimestatus"));

        // Once user 5000000000102 has no privacy agreement, the audit stops at "8" before any
        // prompt is sent.
        DeleteServiceHelper.delete("gai_privacy_agreement", new QFilter("user", "=", 5000000000102L).toArray());
        assertTrue(audit("gptAudit", 5000000000401L));
        assertEquals("8", audit(5000000000401L).getString("runtimestatus"));
        assertTrue(GaiPromptService.getCalls().isEmpty());
    }

    @Test
    void gptUsersEmbeddingFailsOnceTheBillTypeIsNoLongerConfigured() {
        assertTrue(audit("gptAudit", 5000000000401L));
        // The configuration is removed after a first audit, so the later embedding run as the GPT
        // user has nothing to use.
        DeleteServiceHelper.delete("fgptas_auditconfig", new QFilter("entityobject", "=", "fa_expense").toArray());
        OperateOption gptUser = OperateOption.create();
        gptUser.setVariableValue("useFgptasUser", "true");
        assertFalse(OperationServiceHelper.executeOperate("embedding", "fgptas_billaudit",
                new Object[] {audit(5000000000401L).getPkValue()}, gptUser).isSuccess());
    }

    @Test
    void asyncAuditRunsOnThePool() throws InterruptedException {
        assertTrue(audit("gptAuditAsync", 5000000000402L));
        // Polls up to 50 × 100 ms, which is 5 seconds, for the pooled audit to reach "3".
        for (int i = 0; i < 50 && !"3".equals(audit(5000000000402L).getString("runtimestatus")); i++) {
            Thread.sleep(100);
        }
        DynamicObject audit = audit(5000000000402L);
        assertEquals("3", audit.getString("runtimestatus"));
        assertEquals("Check the invoice total. Check the hotel bill. ", audit.getString("element"));
        // A bill type with no configuration is refused at once.
        assertFalse(DispatchServiceHelper.<Boolean>invokeBizService("fi", "fgptas", "BillAuditService", "gptAuditAsync",
                "fa_unknown", 1L, false), "a bill type without configuration");
    }
}
