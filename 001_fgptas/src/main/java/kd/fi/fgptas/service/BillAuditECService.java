/*
 * Runs one bill-audit record as an eventual-consistency step. It reads the audit id and entity
 * number from the step parameter and skips records whose runtime status is already success.
 * Otherwise it refreshes the record from configuration, then runs the "embedding" operation and,
 * only if that succeeds, the "cqgptcall" operation on the same record. Returning null ends the
 * step, and any failed operation throws instead.
 */
package kd.fi.fgptas.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.fgptas.business.audit.FGPTASAuditHelper;
import kd.fi.fgptas.business.audit.FGPTASAuditStatus;

import org.apache.commons.lang3.StringUtils;

public class BillAuditECService extends EventualConsistencyService {
    private static final Log log = LogFactory.getLog(BillAuditECService.class);
    @Override
    public DtxResponse execute(Object param, Object lastReturn) throws Exception {
        // The parameter is expected to be a CommonParam holding the keys billAuditPK and
        // entityNumber, the same keys BillAuditServiceImpl.gptAudit puts when registering this
        // service.
        CommonParam paras = (CommonParam) param;
        Long billAuditPK = paras.getLong("billAuditPK");
        String entityNumber = paras.getString("entityNumber");
        // A missing key is only logged, and the step returns normally, so no audit is attempted
        // for it.
        if (billAuditPK == null || entityNumber == null) {
            log.error(String.format("参数存在空值%s_%s，无法实施最终一致", entityNumber, billAuditPK));
            return null;
        }

        // 已审核成功的不再重复执行
        DynamicObject runtime = QueryServiceHelper.queryOne("fgptas_billaudit", "runtimestatus", new QFilter[]{
                new QFilter("id", "=", billAuditPK)
        });
        // Only SUCCESS short-circuits; any other runtime status, including a failed one, runs the
        // whole audit again.
        FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(runtime.getString("runtimestatus"));
        if (status == FGPTASAuditStatus.SUCCESS) {
            return null;
        }

        // 租户编码为空时，用租户id补上
        String tenantCode = RequestContext.get().getTenantCode();
        if (StringUtils.isBlank(tenantCode)) {
            RequestContext.get().setTenantCode(RequestContext.get().getTenantId());
        }

        // The audit id is set on the helper before updateBillAuditByConfig runs, so the refresh is
        // done on this record before either operation reads it.
        FGPTASAuditHelper helper = new FGPTASAuditHelper(entityNumber, true);
        helper.setBillAuditPk(billAuditPK);
        helper.updateBillAuditByConfig();

        OperateOption operateOption = OperateOption.create();
        // The same option object, with useFgptasUser set, is passed to both operations.
        operateOption.setVariableValue("useFgptasUser", "true");

        OperationResult embedding = OperationServiceHelper.executeOperate("embedding", "fgptas_billaudit", new Object[]{billAuditPK}, operateOption);
        // The two operations run in order, and each failure throws with a message naming its step
        // (GPT audit failed, vectorization failed), so the step does not end normally.
        if (embedding.isSuccess()) {
            OperationResult cqgptcall = OperationServiceHelper.executeOperate("cqgptcall", "fgptas_billaudit", new Object[]{billAuditPK}, operateOption);
            if (cqgptcall != null && cqgptcall.isSuccess()) {
                return null;
            }
            throw new RuntimeException("GPT审核失败。");
        } else {
            throw new RuntimeException("向量化失败。");
        }

    }
}
