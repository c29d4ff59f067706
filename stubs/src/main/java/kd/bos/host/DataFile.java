// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;

/**
 * Host side: loads a run's data. {@code user} and {@code org}: the current user and org; {@code rows}: data
 * entities per entity number (an array value is an entry, text like {@code 2026-01-31 08:00:00} a date);
 * {@code tables}: rows per SQL table per route; {@code llm}: the LLM's replies per prompt; {@code grants}: permission grants ({@code user}, {@code entity},
 * {@code item}, {@code org}).
 */
public final class DataFile {

    private DataFile() {
    }

    public static void load(Path file) throws IOException {
        load(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField));
    }

    public static void load(JSONObject data) {
        RequestContext context = RequestContext.get();
        if (data.containsKey("user")) {
            context.setCurrUserId(data.getLongValue("user"));
        }
        if (data.containsKey("org")) {
            context.setOrgId(data.getLongValue("org"));
        }
        JSONObject rows = data.getJSONObject("rows");
        if (rows != null) {
            for (Map.Entry<String, Object> entity : rows.entrySet()) {
                for (Object row : (JSONArray) entity.getValue()) {
                    DataStore.save(toObject(DataStore.newObject(entity.getKey()), (JSONObject) row));
                }
            }
        }
        JSONObject tables = data.getJSONObject("tables");
        if (tables != null) {
            for (Map.Entry<String, Object> route : tables.entrySet()) {
                for (Map.Entry<String, Object> table : ((JSONObject) route.getValue()).entrySet()) {
                    for (Object row : (JSONArray) table.getValue()) {
                        insert(DBRoute.of(route.getKey()), table.getKey(), (JSONObject) row);
                    }
                }
            }
        }
        JSONObject llm = data.getJSONObject("llm");
        if (llm != null) {
            for (Map.Entry<String, Object> prompt : llm.entrySet()) {
                Object replies = prompt.getValue();
                kd.bos.host.services.GaiPromptService.reply(prompt.getKey(), replies instanceof JSONArray
                        ? ((JSONArray) replies).toArray(new String[0]) : new String[] {String.valueOf(replies)});
            }
        }
        JSONArray grants = data.getJSONArray("grants");
        if (grants != null) {
            for (Object g : grants) {
                JSONObject grant = (JSONObject) g;
                Grants.grant(grant.getLongValue("user"), grant.getString("entity"), grant.getString("item"),
                        grant.getLongValue("org"));
            }
        }
    }

    private static DynamicObject toObject(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection entry = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (JSONArray) v) {
                    toObject(entry.addNew(), (JSONObject) row);
                }
                continue;
            }
            obj.set(e.getKey(), value(e.getKey(), v));
        }
        return obj;
    }

    private static Object value(String name, Object v) {
        if (v instanceof Integer && "id".equalsIgnoreCase(name)) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            try {
                String text = (String) v;
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return v instanceof JSONObject ? ((JSONObject) v).toJSONString() : v;
    }

    private static void insert(DBRoute route, String table, JSONObject row) {
        Map<String, Object> values = new LinkedHashMap<>();
        row.forEach((k, v) -> values.put(k, value(k, v)));
        DataStore.insert(route, table, values);
    }
}
