// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDException;

/**
 * Runs an entity's operation on data entities. The checks ({@code AbstractValidator}) and operation plug-ins the
 * entity's definition lists under {@code op.<key>} run first (a check's error stops it; a plug-in may cancel it, fail it
 * through the result, or throw a KDException whose message becomes the result's error); then {@code save} stores the data,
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
        ExtendedDataEntity[] checked = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            checked[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        for (String className : Definitions.list(Definitions.entity(entity), "op." + operateKey)) {
            Object instance;
            try {
                instance = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plug-in " + className, e);
            }
            if (instance instanceof AbstractValidator) {
                AbstractValidator validator = (AbstractValidator) instance;
                validator.initialize(operateKey, checked);
                validator.validate();
                result.getErrors().addAll(validator.getErrors());
            } else {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) instance;
                plugin.initialize(operateKey, option, result);
                plugins.add(plugin);
            }
        }
        if (!result.getErrors().isEmpty()) {
            result.setSuccess(false);
            return result;
        }
        BeginOperationTransactionArgs args = new BeginOperationTransactionArgs(operateKey, dataEntities);
        try {
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beginOperationTransaction(args);
            }
        } catch (KDException e) {
            result.getErrors().add(e.getMessage());
            result.setMessage(e.getMessage());
            result.setSuccess(false);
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
