// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/** One row of a {@link DataSet}; columns are found by name regardless of case. */
public class Row {
    private final String[] names;
    private final Object[] values;

    public Row(String[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    public Object get(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public Long getLong(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public Integer getInteger(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public int getInt(String name) {
        Integer v = getInteger(name);
        return v == null ? 0 : v;
    }

    public Boolean getBoolean(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        String s = v.toString();
        return v instanceof Boolean ? (Boolean) v : "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) v) : (Date) v;
    }

    /** The typed getters by column index read as by the column's name. */
    public String getString(int index) {
        return getString(names[index]);
    }

    public Long getLong(int index) {
        return getLong(names[index]);
    }

    public Integer getInteger(int index) {
        return getInteger(names[index]);
    }

    public Boolean getBoolean(int index) {
        return getBoolean(names[index]);
    }

    public BigDecimal getBigDecimal(int index) {
        return getBigDecimal(names[index]);
    }

    public Date getDate(int index) {
        return getDate(names[index]);
    }

    public int size() {
        return values.length;
    }
}
