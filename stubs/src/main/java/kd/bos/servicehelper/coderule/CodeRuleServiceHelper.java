// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Definitions;

/** Code rules: a number from the entity's prefix (its definition's {@code coderule}, else its number) and a sequence. */
public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        return getNumber(getCodeRule(entity, dataEntity, orgId), dataEntity);
    }

    public static CodeRuleInfo getCodeRule(String entity, DynamicObject dataEntity, String orgId) {
        return new CodeRuleInfo(entity, Definitions.entity(entity).getProperty("coderule", entity.toUpperCase() + "-"));
    }

    public static String getNumber(CodeRuleInfo rule, DynamicObject dataEntity) {
        return rule.getPrefix() + String.format("%06d",
                SEQUENCES.computeIfAbsent(rule.getEntity(), e -> new AtomicLong()).incrementAndGet());
    }
}
