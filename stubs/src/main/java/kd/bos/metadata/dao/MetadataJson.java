// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.metadata.dao;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

/** Reads designer metadata beans from JSON through their setters (see MetadataDao.registerJson). */
final class MetadataJson {
    private static final String CLASS = "class";
    private static final String[] PACKAGES = {
        "kd.bos.metadata",
        "kd.bos.metadata.form",
        "kd.bos.metadata.form.control",
        "kd.bos.metadata.form.container",
        "kd.bos.metadata.entity",
        "kd.bos.metadata.entity.commonfield",
        "kd.bos.metadata.entity.businessfield",
        "kd.bos.metadata.entity.operation",
        "kd.bos.ext.bd.metadata.field",
        "kd.bos.ext.fi.metadata.field",
    };

    private MetadataJson() {
    }

    /** The metadata in a JSON text that holds one object or an array of objects. */
    static List<AbstractMetadata> read(String json) {
        Object parsed = JSON.parse(json, Feature.OrderedField);
        List<AbstractMetadata> result = new ArrayList<>();
        if (parsed instanceof JSONArray) {
            for (Object element : (JSONArray) parsed) {
                result.add(toMetadata(element));
            }
        } else {
            result.add(toMetadata(parsed));
        }
        return result;
    }

    private static AbstractMetadata toMetadata(Object element) {
        if (!(element instanceof JSONObject)) {
            throw new IllegalArgumentException("a metadata must be a JSON object: " + element);
        }
        Object bean = toBean((JSONObject) element, null);
        if (!(bean instanceof AbstractMetadata)) {
            throw new IllegalArgumentException("not a form or entity metadata: " + bean.getClass().getName());
        }
        return (AbstractMetadata) bean;
    }

    private static Object toBean(JSONObject json, Class<?> declared) {
        String className = json.getString(CLASS);
        Class<?> type = className != null ? resolve(className) : declared;
        if (type == null || type.isInterface() || Modifier.isAbstract(type.getModifiers()) || type == Object.class) {
            throw new IllegalArgumentException("say the class of " + json + " in \"" + CLASS + "\"");
        }
        if (declared != null && !declared.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is not a " + declared.getName());
        }
        Object bean;
        try {
            bean = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName() + ": " + e, e);
        }
        for (Map.Entry<String, Object> member : json.entrySet()) {
            if (!CLASS.equals(member.getKey())) {
                set(bean, member.getKey(), member.getValue());
            }
        }
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static void set(Object bean, String name, Object value) {
        Class<?> type = bean.getClass();
        try {
            for (Method method : type.getMethods()) {
                if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + name)) {
                    method.invoke(bean, convert(value, method.getParameterTypes()[0], method.getGenericParameterTypes()[0]));
                    return;
                }
            }
            for (Method method : type.getMethods()) {
                if (method.getParameterCount() == 0 && method.getName().equalsIgnoreCase("get" + name)
                        && Collection.class.isAssignableFrom(method.getReturnType())) {
                    Collection<Object> live = (Collection<Object>) method.invoke(bean);
                    live.addAll((Collection<Object>) convert(value, List.class, method.getGenericReturnType()));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot set " + name + " of " + type.getName() + ": " + e, e);
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + name);
    }

    private static Object convert(Object value, Class<?> type, Type generic) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for a " + type.getName());
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(value.toString().trim());
        }
        if (type == Date.class && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (type == LocaleString.class) {
            if (value instanceof Map) {
                LocaleString text = new LocaleString();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    text.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
                }
                return text;
            }
            return new LocaleString(value.toString());
        }
        if (List.class.isAssignableFrom(type) || type == Collection.class) {
            if (!(value instanceof JSONArray)) {
                throw new IllegalArgumentException("a list is wanted, not " + value);
            }
            Type elementType = Object.class;
            if (generic instanceof ParameterizedType) {
                elementType = ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
            Class<?> elementClass = raw(elementType);
            List<Object> list = new ArrayList<>();
            for (Object element : (JSONArray) value) {
                list.add(convert(element, elementClass, elementType));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return toBean((JSONObject) value, type == Object.class ? null : type);
        }
        if (type.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("cannot make a " + type.getName() + " of " + value);
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return raw(((ParameterizedType) type).getRawType());
        }
        return Object.class;
    }

    private static Class<?> resolve(String className) {
        ClassLoader loader = MetadataJson.class.getClassLoader();
        if (className.indexOf('.') >= 0) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + className, e);
            }
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + "." + className, true, loader);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("no metadata class " + className);
    }
}
