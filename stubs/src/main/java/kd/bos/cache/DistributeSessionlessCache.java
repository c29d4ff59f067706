// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A shared cache with time-outs, in memory; values and hash fields alike. */
public class DistributeSessionlessCache {
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    private Object live(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] > 0 && System.currentTimeMillis() > (Long) entry[1]) {
            values.remove(key);
            return null;
        }
        return entry[0];
    }

    /** Host side: forgets every value. */
    public void clear() {
        values.clear();
    }

    public void put(String key, Object value) {
        values.put(key, new Object[] {value, 0L});
    }

    public void put(String key, Object value, int timeoutSeconds) {
        values.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) live(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    @SuppressWarnings("unchecked")
    public void put(String type, String field, String value) {
        Map<String, String> hash = (Map<String, String>) live(type);
        if (hash == null) {
            hash = new ConcurrentHashMap<>();
            put(type, hash);
        }
        hash.put(field, value);
    }

    @SuppressWarnings("unchecked")
    public String get(String type, String field) {
        Map<String, String> hash = (Map<String, String>) live(type);
        return hash == null ? null : hash.get(field);
    }
}
