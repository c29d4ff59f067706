// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** JSON of plain objects; map keys are written as text, as JSON has them. */
public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, com.alibaba.fastjson.serializer.SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
