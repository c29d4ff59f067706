// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's definitions in their plainest form, read from the classpath: {@code forms/<formId>.properties},
 * {@code entities/<entity>.properties} and {@code services.properties}.
 */
public final class Definitions {
    private static final Map<String, Properties> CACHE = new ConcurrentHashMap<>();

    private Definitions() {
    }

    /** A definition; the files of that name in several parts add up (the nearest part's lines win). */
    public static Properties read(String resource) {
        return CACHE.computeIfAbsent(resource, r -> {
            Properties p = new Properties();
            try {
                List<java.net.URL> urls = Collections.list(Definitions.class.getClassLoader().getResources(r));
                Collections.reverse(urls);
                for (java.net.URL url : urls) {
                    try (InputStream in = url.openStream()) {
                        p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return p;
        });
    }

    /** All {@code services.properties} on the classpath, merged. */
    public static Properties services() {
        return read("services.properties");
    }

    public static boolean exists(String resource) {
        return Definitions.class.getClassLoader().getResource(resource) != null;
    }

    public static Properties entity(String entity) {
        return read("entities/" + entity + ".properties");
    }

    public static Properties form(String formId) {
        return read("forms/" + formId + ".properties");
    }

    /** The comma-separated values of a key, in order. */
    public static List<String> list(Properties p, String key) {
        String v = p.getProperty(key, "").trim();
        if (v.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<>();
        for (String item : v.split(",")) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** A {@code key:value,key:value} list as a map, keys in lower case. */
    public static Map<String, String> pairs(Properties p, String key) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : list(p, key)) {
            int colon = item.indexOf(':');
            map.put(item.substring(0, colon).trim().toLowerCase(), item.substring(colon + 1).trim());
        }
        return map;
    }
}
