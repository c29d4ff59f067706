// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/** One row of a data grid, as values by column key. */
public class DataGridRow {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> get() {
        return values;
    }
}
