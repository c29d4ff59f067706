// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * The stand-in's in-memory data store: rows per entity number. Saving merges into the stored row, gives ids from
 * one sequence beyond the int range and writes through to the entity's table where its definition (or its type,
 * for a published data table) names one, a column per property alias.
 * Reads hand out copies with their references refreshed.
 */
public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(3_000_000_000_000L);

    private DataStore() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static void clear() {
        ROWS.clear();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return ROWS.computeIfAbsent(entity.toLowerCase(), e -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(entity));
    }

    /** A bare id set on a reference field becomes the referenced data entity (found by id, else the id alone). */
    public static Object resolveReference(String entity, String field, Object value) {
        if (entity == null || value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        String refEntity = EntityTypes.refEntity(entity, field);
        if (refEntity == null) {
            return value;
        }
        Object id = key(value);
        if (Long.valueOf(0L).equals(id)) {
            return null;
        }
        DynamicObject stored = table(refEntity).get(id);
        if (stored != null) {
            return copy(stored, 1);
        }
        DynamicObject bare = newObject(refEntity);
        bare.set("id", id);
        return bare;
    }

    public static DynamicObject find(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject stored = table(entity).get(key(id));
        return stored == null ? null : copy(stored, 3);
    }

    /** The rows found by id, in the order of the ids; ids not found are skipped. */
    public static List<DynamicObject> findAll(String entity, Object... ids) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = find(entity, id);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Copies of all rows of an entity, in the order they were first saved. */
    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> rows;
        synchronized (table(entity)) {
            rows = new ArrayList<>(table(entity).values());
        }
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject row : rows) {
            copies.add(copy(row, 3));
        }
        return copies;
    }

    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : all(entity)) {
            if (matches(row, Collections.emptyMap(), filters)) {
                found.add(row);
            }
        }
        sort(found, orderBy);
        return found;
    }

    private static boolean matches(DynamicObject row, Map<String, DynamicObject> scope, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> Paths.values(row, scope, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Flat rows keyed by the names in the select list, one per entry row where the list names an entry. */
    public static List<DynamicObject> query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+(as\\s+)?");
            if (!parts[0].isEmpty()) {
                columns.add(new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        // a reference of the row itself (not through another) reads 0 when it is empty
        boolean[] zeroIfEmpty = new boolean[columns.size()];
        for (int i = 0; i < zeroIfEmpty.length; i++) {
            String ref = columns.get(i)[0].toLowerCase().replaceAll("\\.id$", "");
            zeroIfEmpty[i] = !ref.contains(".") && EntityTypes.refEntity(entity, ref) != null;
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : all(entity)) {
            for (Map<String, DynamicObject> scope : Paths.scopes(row, columns, filters)) {
                if (!matches(row, scope, filters)) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(new DynamicObjectType(entity, null));
                for (int i = 0; i < zeroIfEmpty.length; i++) {
                    List<Object> values = Paths.values(row, scope, columns.get(i)[0]);
                    Object value = Paths.flat(values.isEmpty() ? null : values.get(0));
                    flat.set(columns.get(i)[1], value == null && zeroIfEmpty[i] ? (Object) 0L : value);
                }
                result.add(flat);
            }
        }
        sort(result, orderBy);
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(o -> Paths.sortKey(o, words[0]), Paths.NULLS_FIRST);
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    /** Stores the data entity: ids for it and its entry rows, then its values merged into the stored row (a bill's first save fills its creator and create time). */
    public static DynamicObject save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        giveIds(obj);
        Map<Object, DynamicObject> rows = table(entity);
        Object id = key(obj.getPkValue());
        synchronized (rows) {
            DynamicObject stored = rows.get(id);
            if (stored == null) {
                stored = newObject(entity);
                rows.put(id, stored);
                fillCreated(entity, obj);
            }
            for (String name : obj.getNames()) {
                Object v = obj.get(name);
                stored.set(name, v instanceof DynamicObjectCollection ? copyRows((DynamicObjectCollection) v, stored, 0) : v);
            }
            obj.getDataEntityState().setFromDatabase(true);
            writeThrough(entity, stored);
        }
        return obj;
    }

    /** A bill's first save fills its creator and create time (a bill: its definition refers {@code creator} to a user) where unset. */
    private static void fillCreated(String entity, DynamicObject obj) {
        if (EntityTypes.refEntity(entity, "creator") != null) {
            if (obj.get("creator") == null) {
                obj.set("creator", kd.bos.context.RequestContext.get().getCurrUserId());
            }
            if (obj.get("createtime") == null) {
                obj.set("createtime", new java.util.Date());
            }
        }
    }

    public static boolean delete(String entity, Object id) {
        DynamicObject removed = table(entity).remove(key(id));
        if (removed != null) {
            writeThrough(entity, removed, true);
        }
        return removed != null;
    }

    private static void giveIds(DynamicObject obj) {
        if (Long.valueOf(0L).equals(key(obj.getPkValue()))) {
            obj.set("id", nextId());
        }
        for (String name : obj.getNames()) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    giveIds(row);
                }
            }
        }
    }

    /** The store's key of a primary key: a number as a long (0 for none), any other text as it is. */
    public static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id == null || id.toString().isBlank()) {
            return 0L;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String text = id.toString().trim();
        return text.matches("-?\\d+") ? (Object) Long.parseLong(text) : text;
    }

    public static long toLong(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id == null || id.toString().isBlank()) {
            return 0L;
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString().trim());
    }

    /** A deep copy: entries copied, references refreshed from the store up to the given depth. */
    public static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (String name : source.getNames()) {
            Object v = source.get(name);
            if (v instanceof DynamicObjectCollection) {
                v = copyRows((DynamicObjectCollection) v, copy, depth);
            } else if (v instanceof DynamicObject && depth > 0) {
                DynamicObject ref = (DynamicObject) v;
                DynamicObject stored = table(ref.getDynamicObjectType().getName()).get(key(ref.getPkValue()));
                v = copy(stored == null ? ref : stored, depth - 1);
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            copy.set(name, v);
        }
        copy.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase());
        return copy;
    }

    private static DynamicObjectCollection copyRows(DynamicObjectCollection rows, DynamicObject parent, int depth) {
        DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
        for (DynamicObject row : rows) {
            copy.add(copy(row, depth));
        }
        return copy;
    }

    /** Writes the row, its entry rows and sub-entry rows to the tables its definition names. */
    private static void writeThrough(String entity, DynamicObject row) {
        writeThrough(entity, row, false);
    }

    private static void writeThrough(String entity, DynamicObject row, boolean deleteOnly) {
        Properties def = Definitions.entity(entity);
        String table = def.getProperty("table", row.getDynamicObjectType().getAlias());
        if (table == null) {
            return;
        }
        DBRoute route = DBRoute.of(def.getProperty("route", "fi"));
        Object id = key(row.getPkValue());
        DB.execute(route, "delete from " + table + " where fid = ?", id);
        if (!deleteOnly) {
            insert(route, table, columns(route, table), row, "fid", id, null, 0L, 0);
        }
        for (String name : row.getNames()) {
            String entryTable = def.getProperty("table." + name.toLowerCase());
            if (entryTable == null || !(row.get(name) instanceof DynamicObjectCollection)) {
                continue;
            }
            DB.execute(route, "delete from " + entryTable + " where fid = ?", id);
            Set<String> entryColumns = deleteOnly ? null : columns(route, entryTable);
            int seq = 0;
            for (DynamicObject entryRow : (DynamicObjectCollection) row.get(name)) {
                long entryId = toLong(entryRow.getPkValue());
                if (!deleteOnly) {
                    insert(route, entryTable, entryColumns, entryRow, "fentryid", entryId, "fid", id, ++seq);
                }
                for (String sub : entryRow.getNames()) {
                    String subTable = def.getProperty("table." + sub.toLowerCase());
                    if (subTable == null || !(entryRow.get(sub) instanceof DynamicObjectCollection)) {
                        continue;
                    }
                    DB.execute(route, "delete from " + subTable + " where fentryid = ?", entryId);
                    Set<String> subColumns = deleteOnly ? null : columns(route, subTable);
                    int subSeq = 0;
                    for (DynamicObject subRow : (DynamicObjectCollection) entryRow.get(sub)) {
                        if (deleteOnly) {
                            break;
                        }
                        insert(route, subTable, subColumns, subRow, "fdetailid", toLong(subRow.getPkValue()), "fentryid", entryId, ++subSeq);
                    }
                }
            }
        }
    }

    private static void insert(DBRoute route, String table, Set<String> columns, DynamicObject row, String idColumn, Object id,
            String parentColumn, Object parentId, int seq) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(idColumn, id);
        if (parentColumn != null) {
            values.put(parentColumn, parentId);
        }
        if (seq > 0 && columns.contains("fseq")) {
            values.put("fseq", seq);
        }
        for (String name : row.getNames()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p = row.getDynamicObjectType().getProperty(name);
            String column = p != null && p.getAlias() != null ? p.getAlias() : "f" + name.toLowerCase();
            if (!"id".equalsIgnoreCase(name) && columns.contains(column) && !values.containsKey(column)) {
                values.put(column, column(row.get(name)));
            }
        }
        insert(route, table, values);
    }

    /** Inserts one row: its values by column. */
    static void insert(DBRoute route, String table, Map<String, Object> values) {
        DB.execute(route, "insert into " + table + " (" + String.join(", ", values.keySet()) + ") values ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
    }

    private static Object column(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new java.sql.Timestamp(((Date) v).getTime());
        }
        return v instanceof DynamicObjectCollection ? null : v;
    }

    private static Set<String> columns(DBRoute route, String table) {
        Set<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        try (ResultSet rs = DB.connection(route).getMetaData().getColumns(null, null, table.toLowerCase(), null)) {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME").toLowerCase());
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return columns;
    }
}
