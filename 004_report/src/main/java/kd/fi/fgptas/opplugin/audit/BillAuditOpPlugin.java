/*
 * Runs one audit step on each record of the operation inside its transaction, choosing the step by
 * operate key. "embedding" calls embedding, "cqgptcall" calls attachmentAudit(false), and any
 * other key calls gptAudit(false). A helper is built per record from the primary key of its
 * entityobject reference and the useFgptasUser option. A failing record marks the whole operation
 * unsuccessful, but the loop still processes the remaining records.
 */
package kd.fi.fgptas.opplugin.audit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.fgptas.business.audit.FGPTASAuditHelper;

/**
 * 附件审核记录的操作：embedding 附件向量化，cqgptcall GPT附件审核，cqgptaudit 生成审核记录并完成向量化和GPT审核；
 * 执行失败时操作不成功
 */
public class BillAuditOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only the exact string "true" turns this on; an absent or different value means false.
        boolean useFgptasUser = "true".equals(this.getOption().getVariableValue("useFgptasUser"));
        for (DynamicObject billAudit : e.getDataEntities()) {
            // The entityobject reference must be set, because its primary key serves as the entity
            // number.
            String entityNumber = String.valueOf(billAudit.getDynamicObject("entityobject").getPkValue());
            FGPTASAuditHelper helper = new FGPTASAuditHelper(entityNumber, useFgptasUser);
            helper.setBillAuditPk(billAudit.getPkValue());
            boolean success;
            switch (this.getOperateKey()) {
                case "embedding":
                    success = helper.embedding();
                    break;
                case "cqgptcall":
                    success = helper.attachmentAudit(false);
                    break;
                // Every key other than the two above, such as cqgptaudit, takes this branch.
                default:
                    success = helper.gptAudit(false);
                    break;
            }
            if (!success) {
                this.getOperationResult().setSuccess(false);
            }
        }
    }
}
