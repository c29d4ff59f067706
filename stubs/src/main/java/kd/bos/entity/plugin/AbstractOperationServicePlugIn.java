// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/** The base of operation plug-ins: the host sets the operation's key, option and result, then fires its events. */
public abstract class AbstractOperationServicePlugIn {
    private String operateKey;
    private OperateOption option;
    private OperationResult operationResult;

    public void initialize(String operateKey, OperateOption option, OperationResult operationResult) {
        this.operateKey = operateKey;
        this.option = option;
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
