// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Loads data entities from the stand-in's data store. A load of several entities with a select list holds, as on the
 * platform, only the header properties that the list names (a dotted name: its first part), besides the primary key
 * and the entries; a property not loaded reads as unset. The single loads give whole entities.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return DataStore.newObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return selected(DataStore.load(entityName, filters, orderBy), selectProperties);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = DataStore.load(entityName, filters, orderBy);
        return selected(rows.subList(0, Math.min(top, rows.size())), selectProperties);
    }

    private static DynamicObject[] selected(List<DynamicObject> rows, String selectProperties) {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : selectProperties.split(",")) {
            names.add(name.trim().split("\\.")[0]);
        }
        DynamicObject[] loaded = new DynamicObject[rows.size()];
        for (int i = 0; i < loaded.length; i++) {
            DynamicObject row = rows.get(i);
            loaded[i] = new DynamicObject(row.getDynamicObjectType());
            for (String name : row.getNames()) {
                Object value = row.get(name);
                if ("id".equalsIgnoreCase(name) || names.contains(name) || value instanceof DynamicObjectCollection) {
                    loaded[i].set(name, value);
                }
            }
            loaded[i].getDataEntityState().setFromDatabase(row.getDataEntityState().getFromDatabase());
        }
        return loaded;
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return DataStore.findAll(type.getName(), pkArray).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.find(entityName, pk);
    }

    /**
     * The select list is ignored here, so the whole entity comes back, while the platform loads
     * only the named properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return DataStore.find(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return DataStore.find(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.load(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Here too the select list is ignored: the first matching entity comes back whole, while the
     * platform loads only the named properties.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return DataStore.find(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        DataStore.findAll(entityName, pkArray).forEach(row -> rows.put(row.getPkValue(), row));
        return rows;
    }
}
