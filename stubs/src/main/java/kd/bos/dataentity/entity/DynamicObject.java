// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;

/**
 * A data entity: values by property name, looked up regardless of case, in the order they were first set
 * (the primary key {@code id} first). A dotted name reads through references and the first entry row;
 * {@code <ref>_id} reads a reference's id.
 */
public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> order = new ArrayList<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        set("id", 0L);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getEntries().containsKey(name) || type.getProperty(name) != null;
    }

    /** The names of the values this object holds, in order. */
    public List<String> getNames() {
        return new ArrayList<>(order);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            if (name.toLowerCase().endsWith("_id") && values.get(name.substring(0, name.length() - 3)) instanceof DynamicObject) {
                return ((DynamicObject) values.get(name.substring(0, name.length() - 3))).getPkValue();
            }
            if (type.getEntries().containsKey(name)) {
                return getDynamicObjectCollection(name);
            }
            // An undeclared name with no stored value gives null here, and a declared one gives
            // its empty default; the platform's DynamicObject throws for a property its type does
            // not have.
            return defaultValue(type.getProperty(name));
        }
        Object head = get(name.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    /** What a declared property holds before it is set: empty text, false, zero. */
    private static Object defaultValue(kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p) {
        if (p == null || p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) {
            return null;
        }
        Class<?> t = p.getPropertyType();
        return t == String.class ? "" : t == Boolean.class ? Boolean.FALSE : t == Integer.class ? (Object) 0
                : t == BigDecimal.class ? BigDecimal.ZERO : null;
    }

    public Object get(int index) {
        return values.get(order.get(index));
    }

    public void set(String name, Object value) {
        if (!values.containsKey(name)) {
            order.add(name);
        }
        values.put(name, DataStore.resolveReference(type.getRootName(), name, value));
    }

    public String getString(String name) {
        return asString(get(name));
    }

    public String getString(int index) {
        return asString(get(index));
    }

    private static String asString(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String name) {
        return asLong(get(name));
    }

    public long getLong(int index) {
        return asLong(get(index));
    }

    private static long asLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) asLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) v) : (Date) v;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** The reference held by the type's property of that ordinal (else by the order of the values). */
    public DynamicObject getDynamicObject(int index) {
        Object v = index < type.getProperties().size() ? get(type.getProperties().get(index).getName()) : get(index);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        LocaleString text = new LocaleString(v == null ? null : v.toString());
        return text;
    }

    /** The entry rows under this name; an entry not yet set starts empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (!(v instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(name), this);
            set(name, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    /** The entry rows of the type's property of that ordinal. */
    public DynamicObjectCollection getDynamicObjectCollection(int index) {
        return getDynamicObjectCollection(type.getProperties().get(index).getName());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
