// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form;

import java.util.Map;

/** Values a page keeps between requests. */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    void remove(String key);

    Map<String, String> getAll();

    void batchRemove(java.util.List<String> keys);

    void saveChanges();

    String getPageId();
}
