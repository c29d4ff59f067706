/*
 * Round-trips a list of QFilter through JSON as an array of strings. toQFilterListJson writes each
 * filter's toString, and fromQFilterListJson parses each string back with QFilter.of, keeping list
 * order. The round trip holds only as far as QFilter.of accepts what toString produced.
 */
package kd.fi.fgptas.common.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;

/**
 * @description: 过滤条件序列化工具类
 */
public class SerializationUtil {

    private SerializationUtil() {
    }

    /**
     * 过滤条件列表转为JSON（每个过滤条件为其条件表达式）
     */
    public static String toQFilterListJson(List<QFilter> qFilters) {
        List<String> expressions = new ArrayList<>(qFilters.size());
        for (QFilter qFilter : qFilters) {
            expressions.add(qFilter.toString());
        }
        return JSON.toJSONString(expressions);
    }

    /**
     * JSON还原为过滤条件列表
     */
    public static List<QFilter> fromQFilterListJson(String json) {
        List<QFilter> qFilters = new ArrayList<>();
        for (String expression : JSON.parseArray(json, String.class)) {
            qFilters.add(QFilter.of(expression));
        }
        return qFilters;
    }
}
