// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for BCM's (consolidation) OLAP query service {@code fi/bcm/OlapDataQueryMsService}: it answers from the
 * cells the run put in (a model, a member per dimension, an amount). A request fixes some dimensions
 * ({@code fixDim}) and filters others ({@code filters}: {@code dim}, {@code scope}, {@code val}); scope 10 is the
 * members themselves, any other scope the members and those below them (by the {@code longnumber} of the
 * {@code bcm_<dimension>membertree} row of the cell's member). The answer gives, per matching cell, its members of
 * the {@code showDims} and the amount last.
 */
public class OlapDataQueryMsService {
    private static final List<Object[]> CELLS = new ArrayList<>();

    /** Host side: a cell of a model: its member (number) per dimension, and its amount. */
    public static void putCell(String modelNum, Map<String, String> members, Object amount) {
        CELLS.add(new Object[] {modelNum, new HashMap<>(members), amount});
    }

    public static void clear() {
        CELLS.clear();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> queryData(String modelNum, String request) {
        JSONObject params = JSON.parseObject(request);
        List<String> showDims = params.getJSONArray("showDims").toJavaList(String.class);
        JSONObject fixDim = params.getJSONObject("fixDim");
        List<Object> filters = params.getJSONArray("filters") == null ? new ArrayList<>() : params.getJSONArray("filters");
        List<Object> datas = new ArrayList<>();
        for (Object[] cell : CELLS) {
            Map<String, String> members = (Map<String, String>) cell[1];
            boolean matches = modelNum.equals(cell[0]);
            for (String dim : fixDim == null ? new ArrayList<String>() : fixDim.keySet()) {
                matches &= fixDim.getString(dim).equals(members.get(dim));
            }
            for (Object f : filters) {
                JSONObject filter = (JSONObject) f;
                matches &= within(filter.getString("dim"), members.get(filter.getString("dim")),
                        (Collection<Object>) filter.get("val"), "10".equals(filter.getString("scope")));
            }
            if (matches) {
                List<Object> row = new ArrayList<>();
                showDims.forEach(dim -> row.add(members.get(dim)));
                row.add(cell[2]);
                datas.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dimension", showDims);
        data.put("datas", datas);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("message", null);
        result.put("data", data);
        return result;
    }

    private static boolean within(String dim, String member, Collection<Object> values, boolean self) {
        if (member == null) {
            return false;
        }
        DynamicObject row = self ? null : DataStore.load("bcm_" + dim.toLowerCase() + "membertree",
                new QFilter("number", "=", member).toArray(), null).stream().findFirst().orElse(null);
        String longNumber = row == null ? null : row.getString("longnumber");
        for (Object value : values) {
            if (member.equals(String.valueOf(value)) || longNumber != null && longNumber.contains(value + "!")) {
                return true;
            }
        }
        return false;
    }
}
