// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.serialization;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Data entities as JSON: values by name; a referenced data entity as its id (or left out), entries left out on request. */
public class DataEntitySerializer {

    public static String serializerToString(DynamicObject obj, DataEntitySerializerOption option) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : obj.getNames()) {
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                if (option.isIncludeCollectionProperty()) {
                    values.put(name, JSON.parse(serializerRows((DynamicObjectCollection) v, option)));
                }
            } else if (v instanceof DynamicObject) {
                if (option.isIncludeComplexProperty()) {
                    values.put(name, ((DynamicObject) v).getPkValue());
                }
            } else if (v instanceof ILocaleString) {
                values.put(name, ((ILocaleString) v).getLocaleValue());
            } else {
                values.put(name, v instanceof Date ? ((Date) v).getTime() : v);
            }
        }
        return JSON.toJSONString(values);
    }

    private static String serializerRows(DynamicObjectCollection rows, DataEntitySerializerOption option) {
        StringBuilder s = new StringBuilder("[");
        for (DynamicObject row : rows) {
            s.append(s.length() > 1 ? "," : "").append(serializerToString(row, option));
        }
        return s.append(']').toString();
    }

    public static Object deSerializerFromString(String json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : JSONObject.parseObject(json).entrySet()) {
            obj.set(e.getKey(), e.getValue());
        }
        return obj;
    }
}
