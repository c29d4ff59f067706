// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * Runs an entity's operation on data entities. The operation plug-ins the entity's definition lists under
 * {@code op.<key>} run first (one may cancel it or fail it through the result); then {@code save} stores the data,
 * {@code delete} removes it, {@code enable}/{@code disable} set {@code enable} and store it; other operations
 * change no data by themselves.
 */
public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String entity, String operateKey, DynamicObject[] dataEntities) {
        return execute(entity, operateKey, dataEntities, OperateOption.create());
    }

    public static OperationResult execute(String entity, String operateKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : Definitions.list(Definitions.entity(entity), "op." + operateKey)) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                plugin.initialize(operateKey, option, result);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plug-in " + className, e);
            }
        }
        BeginOperationTransactionArgs args = new BeginOperationTransactionArgs(operateKey, dataEntities);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beginOperationTransaction(args);
        }
        if (args.isCancelOperation() || !result.isSuccess()) {
            result.setSuccess(false);
            return result;
        }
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
