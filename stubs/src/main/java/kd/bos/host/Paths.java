// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

/** Reads property paths ({@code org.id}, {@code entryentity.field}) on stored data entities. */
final class Paths {
    static final Comparator<Comparable<Object>> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    private Paths() {
    }

    static List<Object> values(DynamicObject row, String path) {
        return values(row, Collections.emptyMap(), path);
    }

    /** The values at a path; an entry bound in the scope gives its one row, an unbound entry all its rows. */
    static List<Object> values(DynamicObject row, Map<String, DynamicObject> scope, String path) {
        String[] segments = path.split("\\.");
        Object start = row;
        int i = 0;
        while (i < segments.length && scope.containsKey(segments[i].toLowerCase())) {
            start = scope.get(segments[i].toLowerCase());
            i++;
        }
        List<Object> found = new ArrayList<>();
        walk(start, segments, i, found);
        return found;
    }

    private static void walk(Object at, String[] segments, int i, List<Object> found) {
        if (i == segments.length) {
            found.add(at);
            return;
        }
        if (at instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) at) {
                walk(row, segments, i, found);
            }
        } else if (at instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) at;
            Object v = "id".equalsIgnoreCase(segments[i]) ? obj.getPkValue() : obj.get(segments[i]);
            if (v != null || i == segments.length - 1) {
                walk(v, segments, i + 1, found);
            }
        }
    }

    /** The entry rows (and sub-entry rows) one query row is made of, for the entries the columns or filters name. */
    static List<Map<String, DynamicObject>> scopes(DynamicObject row, List<String[]> columns, QFilter[] filters) {
        Set<String> paths = new LinkedHashSet<>();
        for (String[] column : columns) {
            paths.add(column[0]);
        }
        List<Map<String, DynamicObject>> scopes = new ArrayList<>();
        scopes.add(new LinkedHashMap<>());
        for (String path : paths) {
            String[] segments = path.toLowerCase().split("\\.");
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> scope : scopes) {
                expand(row, scope, segments, 0, next);
            }
            scopes = next;
        }
        return scopes;
    }

    private static void expand(DynamicObject at, Map<String, DynamicObject> scope, String[] segments, int i,
            List<Map<String, DynamicObject>> out) {
        if (i >= segments.length - 1) {
            out.add(scope);
            return;
        }
        if (scope.containsKey(segments[i])) {
            expand(scope.get(segments[i]), scope, segments, i + 1, out);
            return;
        }
        Object v = at.get(segments[i]);
        if (!(v instanceof DynamicObjectCollection) || ((DynamicObjectCollection) v).isEmpty()) {
            out.add(scope);
            return;
        }
        for (DynamicObject entryRow : (DynamicObjectCollection) v) {
            Map<String, DynamicObject> bound = new LinkedHashMap<>(scope);
            bound.put(segments[i], entryRow);
            expand(entryRow, bound, segments, i + 1, out);
        }
    }

    /** What a query row holds for a value: the id of a referenced entity, the text of a multi-language text. */
    static Object flat(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Comparable<Object> sortKey(DynamicObject row, String name) {
        Object v = flat(row.get(name));
        if (v instanceof Number) {
            return (Comparable<Object>) (Object) new BigDecimal(v.toString());
        }
        if (v instanceof Date) {
            return (Comparable<Object>) (Object) new Date(((Date) v).getTime());
        }
        return v == null ? null : (Comparable<Object>) (Object) v.toString();
    }
}
