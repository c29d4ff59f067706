// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.host.Operations;

/** Runs an entity's operation on data entities given by id. */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        DynamicObject[] data = DataStore.findAll(entityNumber, ids).toArray(new DynamicObject[0]);
        return Operations.execute(entityNumber, operationKey, data, option);
    }
}
