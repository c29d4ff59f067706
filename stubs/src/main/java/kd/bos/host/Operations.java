// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Runs an entity's operation on data entities: {@code save} stores them, {@code delete} removes them,
 * {@code enable}/{@code disable} set {@code enable} and store them; other operations change no data by themselves.
 */
public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String entity, String operateKey, DynamicObject[] dataEntities) {
        OperationResult result = new OperationResult();
        for (DynamicObject data : dataEntities) {
            switch (operateKey) {
                case "save":
                case "submit":
                    DataStore.save(data);
                    break;
                case "delete":
                    DataStore.delete(entity, data.getPkValue());
                    break;
                case "enable":
                case "disable":
                    data.set("enable", "enable".equals(operateKey) ? "1" : "0");
                    DataStore.save(data);
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(data.getPkValue());
        }
        return result;
    }
}
