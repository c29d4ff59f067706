/*
 * Static registry that maps field types to property-dialog services. Text and TextArea share one
 * text service instance, Amount has its own, and any other type returns null.
 */
package kd.fi.fgptas.common.datatable.field;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段属性设置服务工厂：按字段类型或关闭回调标识取服务，没有对应服务时为null
 */
public class FieldPropServiceFactory {

    private static final Map<String, AbstractFieldPropService> SERVICES = new HashMap<>(4);

    static {
        AbstractFieldPropService textService = new TextFieldPropService();
        SERVICES.put("Text", textService);
        SERVICES.put("TextArea", textService);
        SERVICES.put("Amount", new AmountFieldPropService());
    }

    public static AbstractFieldPropService getService(String fieldType) {
        return SERVICES.get(fieldType);
    }

    public static AbstractFieldPropService getServiceByCBKey(String actionId) {
        // Scans the registered values for a matching callback key; the shared text service matches
        // under both of its entries, so it is the one returned.
        return SERVICES.values().stream().filter(s -> s.getCallBackKey().equals(actionId)).findFirst().orElse(null);
    }
}
