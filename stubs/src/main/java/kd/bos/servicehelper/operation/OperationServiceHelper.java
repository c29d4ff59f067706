// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.host.Operations;

/** Runs an entity's operation on data entities given by id. */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        List<DynamicObject> data = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = DataStore.find(entityNumber, id);
            if (row != null) {
                data.add(row);
            }
        }
        return Operations.execute(entityNumber, operationKey, data.toArray(new DynamicObject[0]), option);
    }
}
