package kd.fi.fgptas.business.report.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AWSIndexHelper {

    private final static Log LOG = LogFactory.getLog(AWSIndexHelper.class);

    /**
     * Looks up index values for each category in param. param needs a "paramvalue" map, which must
     * hold "organize", and a "categoryinfo" list of maps. On any missing input it returns an empty
     * map with no "result" key.
     */
    public static Map<String,Object> queryIndexValue(Map<String, Object> param) {


        LOG.info("queryIndexValue param : "+param.toString());
        String isvPrefix = getIsvPrefix();
        LOG.info("queryIndexValue isvPrefix : "+isvPrefix);

        Map<String,Object> result = new HashMap<>(8);

        // An empty param returns at once, before any data-table or org query runs.
        if (CollectionUtils.isEmpty(param)){
            return result;
        }

        Object paramvalue = param.get("paramvalue");
        Object categoryinfo = param.get("categoryinfo");

        if (Objects.isNull(paramvalue) || Objects.isNull(categoryinfo)){

            return result;
        }

        Map<String,Object> paramvalues = (Map<String, Object>) paramvalue;
        List<Object> categoryinfos = (List<Object>) categoryinfo;

        Set<Object> category_name_set = new HashSet<>(8);
        Set<Object> subcategory_name_set = new HashSet<>(8);

        for (Object category : categoryinfos) {

            Map<String,Object> categoryMap = (Map<String, Object>) category;
            category_name_set.add(categoryMap.get("category_name"));
            subcategory_name_set.add(categoryMap.get("subcategory_name"));
        }

        if (CollectionUtils.isEmpty(category_name_set) || CollectionUtils.isEmpty(subcategory_name_set)){
            LOG.error("queryIndexValue category_name or subcategory_name_set is null");
            return result;
        }

        // Only data tables whose name matches a requested category_name are loaded.
        QFilter filter = new QFilter("name", "in", category_name_set);
        DynamicObject[] fgptas_datatables = BusinessDataServiceHelper.load(
                "fgptas_datatable",
                "id,number,name,entryentity.fieldnumber",
                filter.toArray());

        if (Objects.isNull(fgptas_datatables) || fgptas_datatables.length <=0){
            LOG.error("queryIndexValue category_name dont query table");
            return  result;
        }
        Map<String,String> category_field = new HashMap<>(16);
        Map<String,String> category_number = new HashMap<>(16);

        for (DynamicObject dynamicObject : fgptas_datatables) {


            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            // Tables with no entry rows are skipped, so the StringBuilder below always holds at
            // least one "field," and the trim cannot underflow.
            if (entryentity.isEmpty()) {
                continue;
            }
            StringBuilder fields = new StringBuilder();

            for (DynamicObject dy : entryentity) {
                fields.append(dy.getString("fieldnumber")).append(',');
            }
            // Drops the trailing comma, e.g. "a,b," becomes "a,b". This becomes the select-field
            // list for the query.
            String substring = fields.substring(0, fields.length() - 1);
            // If two tables share a name, the later one overwrites the earlier one's fields and
            // number.
            category_field.put(dynamicObject.getString("name"), substring);
            category_number.put(dynamicObject.getString("name"), dynamicObject.getString("number"));
        }

        Object org_name = paramvalues.get("organize");
        if (Objects.isNull(org_name)){
            LOG.error("queryIndexValue org is null");
            return result;
        }
        QFilter orgFilter = new QFilter("name", "=", org_name);
        DynamicObject orgDy = QueryServiceHelper.queryOne("bos_org", "id,number,name", orgFilter.toArray());
        if (Objects.isNull(orgDy)){
            LOG.error("queryIndexValue org name dont query org dy");
            return result;
        }
        LOG.info("category_field : "+category_field.toString());
        LOG.info("category_number : "+category_number.toString());


        List<Map<String, Object>> dataList = new ArrayList<>(8);


        for (Object category : categoryinfos) {

            Map<String,Object> categoryMap = (Map<String, Object>) category;
            // Each category entry must carry non-null category_name, metriccode, subcategory_name
            // and params, or toString throws.
            String category_name = categoryMap.get("category_name").toString();
            String metriccode = categoryMap.get("metriccode").toString();
            String subcategory_name = categoryMap.get("subcategory_name").toString();
            Map<String,Object> params = (Map<String, Object>) categoryMap.get("params");
            String substring = category_field.get(category_name);
            LOG.info("substring : "+substring);
            // 无对应取数表，或缺少截止期间参数值的分类不取数
            if (Objects.isNull(substring) || (params.containsKey("endtime") && Objects.isNull(paramvalues.get("endtime")))) {
                continue;
            }

            // Column names on the data table carry the ISV prefix, e.g. "abc_index".
            QFilter indexFilter = new QFilter(isvPrefix + "index", "=", subcategory_name);

            // Only the "organize" and "endtime" keys in params add filters, and any other keys are
            // ignored. The endtime value comes from paramvalues, not from params.
            for (String key : params.keySet()) {

                if (key.equals("organize")){
                    // 按组织名称查到的组织id过滤
                    indexFilter.and(isvPrefix + "org", "=", orgDy.getLong("id"));
                }else if (key.equals("endtime")) {
                    indexFilter.and(isvPrefix + "period", "=", paramvalues.get(key).toString());
                }
            }

            LOG.info("filter2 : "+indexFilter.toString());
            DynamicObject dy = QueryServiceHelper.queryOne(category_number.get(category_name), substring, indexFilter.toArray());

            // Categories with no matching row add nothing, so the result list can be shorter than
            // categoryinfo.
            if (!Objects.isNull(dy)){
                Map<String, Object> data = new HashMap<>(8);
                data.put("subcategory_name",subcategory_name);
                data.put("currency",dy.getString(isvPrefix+"currency"));
                data.put("amount",dy.getBigDecimal(isvPrefix+"amount"));
                data.put("metriccode",metriccode);

                dataList.add(data);
            }

        }


        result.put("result",dataList);

        LOG.info("queryIndexValue result : "+result.toString());



        return result;
    }

    /**
     * 返回isv前缀
     */
    public static String getIsvPrefix(){
        // Lowercased ISV id plus underscore, e.g. id "ABC" gives "abc_".
        String isvInfo = ISVService.getISVInfo().getId().toLowerCase();
        return isvInfo + "_";
    }
}
