// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

/** The page cache of one page, kept by page id so that other pages and threads find it. */
public class PageCache implements IPageCache {
    private static final Map<String, PageCache> PAGES = new ConcurrentHashMap<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final String pageId;

    private PageCache(String pageId) {
        this.pageId = pageId;
    }

    public static PageCache of(String pageId) {
        return PAGES.computeIfAbsent(pageId, PageCache::new);
    }

    @Override
    public void batchRemove(java.util.List<String> keys) {
        keys.forEach(values::remove);
    }

    @Override
    public void saveChanges() {
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    static void clear() {
        PAGES.clear();
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void put(Map<String, String> all) {
        all.forEach(this::put);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }
}
