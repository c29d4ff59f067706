// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Definitions;

/** Code rules: a number from the entity's prefix (its definition's {@code coderule}, else its number) and a sequence. */
public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        String prefix = Definitions.entity(entity).getProperty("coderule", entity.toUpperCase() + "-");
        return prefix + String.format("%06d", SEQUENCES.computeIfAbsent(entity, e -> new AtomicLong()).incrementAndGet());
    }
}
