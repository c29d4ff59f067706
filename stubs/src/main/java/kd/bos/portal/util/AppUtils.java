// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The developer portal's operation log, in memory. */
public final class AppUtils {
    private static final List<Map<String, String>> LOGS = new ArrayList<>();

    private AppUtils() {
    }

    /** Records that the operation opName was done on entityNumber, with a description. */
    public static synchronized void addLog(String entityNumber, String opName, String description) {
        Map<String, String> log = new LinkedHashMap<>();
        log.put("entity", entityNumber);
        log.put("operation", opName);
        log.put("description", description);
        LOGS.add(log);
    }

    /** Host side: the recorded logs, oldest first, each with "entity", "operation" and "description". */
    public static synchronized List<Map<String, String>> getLogs() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> log : LOGS) {
            copy.add(new LinkedHashMap<>(log));
        }
        return copy;
    }

    /** Host side: forgets the logs. */
    public static synchronized void clear() {
        LOGS.clear();
    }
}
