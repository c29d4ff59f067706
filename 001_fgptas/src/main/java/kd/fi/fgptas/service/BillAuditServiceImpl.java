/*
 * Starts a GPT audit of one bill in one of two ways. gptAudit creates a bill-audit record inside a
 * required transaction and an eventual-consistency session, then registers BillAuditECService with
 * the new record id so the audit runs through that service. gptAuditAsync creates the record
 * through the helper's audit config, submits the "cqgptaudit" operation to a shared thread pool
 * and waits two seconds before returning. Both return false for a blank entity number, a null bill
 * id or when no audit record id comes back.
 */
package kd.fi.fgptas.service;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.fgptas.business.audit.AuditConfig;
import kd.fi.fgptas.business.audit.FGPTASAuditHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BillAuditServiceImpl implements IBillAuditService {
    private static final String SCENES_CODE = "fgptas_billaudit";
    private static final String CLOUD_ID = "fi";
    private static final String APP_ID = "fgptas";
    /**
     * This name is what gptAudit registers, and its parameter keys must match those read by
     * BillAuditECService.execute.
     */
    private static final String EC_SERVICE = "BillAuditECService";
    private static final Log log = LogFactory.getLog(BillAuditServiceImpl.class);

    /**
     * Core size is the processor count and maximum is eight times it; with 4 processors that is 4
     * and 32 threads, shared by every async call.
     */
    public static final ThreadPool POOL = ThreadPools.newCachedThreadPool(
        "IBillAuditService", Runtime.getRuntime().availableProcessors(),
        Runtime.getRuntime().availableProcessors() * 8, APP_ID);

    @Override
    public boolean gptAudit(String entityNumber, Object entityId, boolean forced) {
        if (StringUtils.isBlank(entityNumber) || entityId == null) {
            return false;
        }
        // The session begins inside this transaction, so record creation and service registration
        // commit or roll back together.
        try (TXHandle txHandle = TX.required()) {
            try {
                ECGlobalSession.begin(SCENES_CODE, DBRoute.of(CLOUD_ID));

                AuditConfig auditConfig = new AuditConfig(entityNumber);
                Map<Object, Object> idsMap = auditConfig.newBillAudit(Collections.singletonList(entityId));
                // newBillAudit returns a map from bill id to new audit id, and a missing key means
                // no record was created for this bill.
                if (!idsMap.containsKey(entityId)) {
                    return false;
                }

                Object billAuditPK = idsMap.get(entityId);

                // The id is converted through its string form, so Long 123 gives 123, while null
                // or any non-numeric text gives NumberUtils' default of 0.
                long pk = NumberUtils.toLong(billAuditPK + "");
                CommonParam param = new CommonParam();
                param.put("billAuditPK", pk);
                param.put("entityNumber", entityNumber);
                // The last argument passes the audit id as a one-element string list, and the
                // param carries the audit id and entity number for the service.
                ECGlobalSession.register(CLOUD_ID, APP_ID, EC_SERVICE, param, null, Collections.singletonList(pk + ""));
            } catch (Exception e) {
                log.error(e);
                // Any failure marks the transaction for rollback, discarding the new record and
                // the registration, and reports false.
                txHandle.markRollback();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean gptAuditAsync(String entityNumber, Object entityId, boolean forced) {
        if (StringUtils.isBlank(entityNumber) || entityId == null) {
            return false;
        }
        FGPTASAuditHelper helper = new FGPTASAuditHelper(entityNumber);
        helper.setBillPK(entityId);
        try {
            AuditConfig auditConfig = helper.getAuditConfig();
            Map<Object, Object> result = auditConfig.newBillAudit(Collections.singletonList(entityId));
            helper.setBillAuditPk(result.get(entityId));
        } catch (Exception e) {
            // A KDException with error code 400001 returns false without logging; any other
            // exception is logged and control falls through to the null-id check.
            if (e instanceof KDException) {
                String code = ((KDException) e).getErrorCode().getCode();
                if ("400001".equals(code)) {
                    return false;
                }
                log.error(e);
            } else {
                log.error(e);
            }
        }
        // The audit id stays null when creation threw or the returned map had no entry for this
        // bill.
        if (helper.getBillAuditPk() == null) {
            return false;
        }
        // The pool thread reads the audit id from the captured helper, and the operation's result
        // is not checked, so a true return only means the task was submitted.
        POOL.execute(() -> {
            Object billAuditPk = helper.getBillAuditPk();
            OperationServiceHelper.executeOperate("cqgptaudit", "fgptas_billaudit", new Object[]{billAuditPk}, OperateOption.create());
        });
        try {
            // 等待两秒再返回
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interruption during the wait is rethrown wrapped in a RuntimeException rather
            // than returning a result.
            throw new RuntimeException(e);
        }
        return true;
    }
}
