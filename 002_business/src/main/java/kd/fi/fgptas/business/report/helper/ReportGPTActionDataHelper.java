/*
 * Serves lookup data for the report assistant and builds candidate values for a template's global
 * fields. The simpler methods return enabled report-type names or template use-org names as JSON
 * arrays, fetch an org or report-type row by name, collect report-type ids, or get the current
 * user's data rule. The main path is getReportTempGlobalFieldValue. It reads the template's
 * per-table field requirements and loads each table's config through getDataTableConfig. It then
 * calls getFieldValue per field, which chooses base-data names, combo item names or a
 * getOtherPropertyFieldValue label by property type. All methods are static and share no state
 * beyond the logger.
 */
package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.datatable.InvokePluginHelper;
import kd.fi.fgptas.business.enums.GlobalFieldEnum;
import kd.fi.fgptas.common.enums.DatasourceEnum;

/**
 * 报告插件数据处理帮助类
 */
public class ReportGPTActionDataHelper {

    private static final Log LOGGER = LogFactory.getLog(ReportGPTActionDataHelper.class);

    /**
     * 查询所有已审核且启用的报告类型名称
     *
     * @return 报告类型名称
     */
    public static String allReportType() {
        // Keeps report types whose status is "C" and enable is "1"; the result is serialised as a
        // JSON array, and collecting into a Set drops duplicate names.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));

        String selectFields = "name";
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_report_type", selectFields, filter.toArray());

        Set<String> name = query.stream().map(q -> q.getString("name")).collect(Collectors.toSet());

        return JSONObject.toJSONString(name);
    }

    /**
     * 查询报告模板的使用组织名称（最多200个）
     *
     * @return 使用组织名称
     */
    public static String getAllUseOrg() {
        DynamicObjectCollection allUseOrg = BaseDataServiceHelper.getAllUseOrg("fgptas_fireport_template");

        // The 200-row cap applies before mapping, and the Set then removes repeated names, so the
        // array can hold fewer than 200 entries even when more orgs exist.
        Set<String> orgNameSet = allUseOrg.stream().limit(200).map(o -> o.getString("name")).collect(Collectors.toSet());

        return JSONObject.toJSONString(orgNameSet);
    }

    /**
     * Looks up an org by exact name and returns only its id and name, or null when the name is
     * empty or no row matches.
     */
    public static DynamicObject getOrgByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        QFilter filter = new QFilter("name", "=", name);
        LOGGER.info("org name :" + name);
        return QueryServiceHelper.queryOne("bos_org", "id,name", filter.toArray());
    }

    /**
     * Same exact-name lookup as getOrgByName, but against report types; returns null for an empty
     * name or no match.
     */
    public static DynamicObject getReportTypeByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        QFilter filter = new QFilter("name", "=", name);
        LOGGER.info("report type name :" + name);
        return QueryServiceHelper.queryOne("fgptas_report_type", "id,name", filter.toArray());
    }

    /**
     * Builds the current user's data rule on the report entity's "type" property, limited to the
     * given org ids, so callers can add it to report queries.
     */
    public static QFilter getReportDataRuleForBdProp(List<Long> orgIds) {
        long currUserId = RequestContext.get().getCurrUserId();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        return permissionService.getDataRuleForBdProp(currUserId, "fgptas", "fgptas_report", "type", orgIds);
    }

    /**
     * 根据过滤条件获取报告类型
     *
     * @param qFilters
     * @return 报告类型ID集合
     */
    public static Set<Long> getReportTypeIds(QFilter[] qFilters) {
        // Returns null rather than an empty set both for missing filters and for a query with no
        // rows, so callers must null-check.
        if (qFilters == null || qFilters.length < 1) {
            return null;
        }

        DynamicObjectCollection idCol = QueryServiceHelper.query("fgptas_report_type", "id", qFilters);
        if (idCol == null || idCol.size() < 1) {
            return null;
        }

        return idCol.stream().
                map(entity -> entity.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 根据单据id查询单据名称
     *
     * @param id           单据id
     * @param entityNumber 标识
     * @return 名称
     */
    public static String getNameById(Object id, String entityNumber) {
        // Returns null when the id or entity number is empty, or when no row with that id exists
        // in the given entity.
        if (ObjectUtils.isEmpty(id) || StringUtils.isEmpty(entityNumber)) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", id);
        DynamicObject name = QueryServiceHelper.queryOne(entityNumber, "name", filter.toArray());
        return name == null ? null : name.getString("name");
    }

    /**
     * 获取数据表配置实体标识
     *
     * @return 所有配置实体标识
     */
    public static Set<String> getAllDataTableEntity() {
        // Passing null filters reads every data table config row, so the set holds every
        // configured table number.
        DynamicObjectCollection allTableCol = QueryServiceHelper.query("fgptas_datatable", "number", null);

        return allTableCol.stream()
                .map(dyn -> dyn.getString("number"))
                .collect(Collectors.toSet());
    }


    /**
     * 获取单张报告模板配置的数据所有全局字段值
     *
     * @param templateId 报告模板ID
     * @return <"表", <"字段", "字段值">
     */
    public static Map<String, Map<String, Set<String>>> getReportTempGlobalFieldValue(long templateId) {
        // The map goes from table number to field id to field key; an empty or null result means
        // the template has no global field requirements, and null is returned.
        HashMap<String, HashMap<Long, String>> dataGlobalRequire = ReportTemDataHelper.getDataGlobalRequire(templateId);
        if (dataGlobalRequire == null || dataGlobalRequire.isEmpty()) {
            return null;
        }

        // 表和数据来源、获取数据插件的映射
        Map<String, DynamicObject> dataTableConfig = ReportGPTActionDataHelper.getDataTableConfig(dataGlobalRequire.keySet());
        // Fails the whole call only when none of the required tables has a config row; tables
        // missing one by one are skipped further down.
        if (dataTableConfig == null) {
            LOGGER.info(String.format("The tables not in fgptas_datatable.tables:%s", dataGlobalRequire.keySet()));
            ErrorCode errorCode = new ErrorCode("checkReportTemplateData", ResManager.loadKDString("报告模版配置的数据来源表非“数据表配置”中的表。",
                    "ReportGPTActionDataHelper_0", "fi-fgptas-business", new Object[]{}));
            throw new KDException(errorCode);
        }


        // 结果集
        Map<String, Map<String, Set<String>>> fieldsValues = new HashMap<>((int) (dataGlobalRequire.size() / 0.75f) + 1);
        for (Map.Entry<String, HashMap<Long, String>> table : dataGlobalRequire.entrySet()) {
            String entityNumber = table.getKey();
            HashMap<Long, String> fields = table.getValue();
            // Drops the org global field from the map that was received, so orgs never get a value
            // list here; a table left with no fields is skipped.
            fields.remove(GlobalFieldEnum.ORG.getId());

            if (fields.size() < 1) {
                continue;
            }

            DynamicObject config = dataTableConfig.get(entityNumber);
            if (config == null) {
                LOGGER.info(String.format("the table not in fgptas_datatable.table:%s", entityNumber));
                continue;
            }

            Map<String, Set<String>> oneTableFieldsValues = new HashMap<>((int) (fields.size() / 0.75f) + 1);
            String dataSource = config.getString("datasource");
            // 单据模型数据
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            for (String fieldKey : fields.values()) {

                // The combined scenario_year_period key yields values for "scenario", "year" and
                // "period" separately and then, in the call below, for the whole key as well.
                if ("scenario_year_period".equals(fieldKey)) {
                    String[] split = fieldKey.split("_");
                    for (String key : split) {
                        getFieldValue(entityNumber, config, oneTableFieldsValues, dataSource, mainEntityType, key);
                    }
                }

                getFieldValue(entityNumber, config, oneTableFieldsValues, dataSource, mainEntityType, fieldKey);
            }

            // Tables whose fields all failed to resolve are left out, and when every table is left
            // out the method returns null instead of an empty map.
            if (!oneTableFieldsValues.isEmpty()) {
                fieldsValues.put(entityNumber, oneTableFieldsValues);
            }
        }

        return fieldsValues.isEmpty() ? null : fieldsValues;
    }

    /**
     * Adds one entry, keyed by fieldKey, to oneTableFieldsValues. It adds nothing if the entity
     * lacks the field or the table's data source is neither TABLE nor INTERFACE. A later call with
     * the same key overwrites the earlier value set.
     */
    private static void getFieldValue(String entityNumber, DynamicObject config, Map<String, Set<String>> oneTableFieldsValues, String dataSource, MainEntityType mainEntityType, String fieldKey) {
        DynamicProperty dynamicProperty = mainEntityType.getProperty(fieldKey);
        if (dynamicProperty == null) {
            LOGGER.info(String.format("the entity {%s} not exist field {%s},please check config.", entityNumber, fieldKey));
            return;
        }
        // 该字段的字段值
        Set<String> fieldValue;
        if (dynamicProperty instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) dynamicProperty;
            String baseDataFormId = basedataProp.getBaseEntityId();
            BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseDataFormId);
            String nameProperty = dt.getNameProperty();
            DynamicObjectCollection baseDataArr;
            if (DatasourceEnum.TABLE.getValue().equals(dataSource)) {
                // 获取表内的基础资料的值
                baseDataArr = QueryServiceHelper.query(baseDataFormId, nameProperty, null, null, 200);
            } else if (DatasourceEnum.INTERFACE.getValue().equals(dataSource)) {
                // 从接口获取数据
                String className = config.getString("retrievalplugin");
                // The plugin named in the config's retrievalplugin is called as
                // getBaseDataId(entityNumber, fieldKey, null, null) and must return a list of base
                // data ids, which then filter the name query.
                Object[] args = new Object[]{entityNumber, fieldKey, null, null};
                @SuppressWarnings("unchecked")
                List<Object> baseDataIdList = (List<Object>) InvokePluginHelper.invokePlugin(className, "getBaseDataId", args);

                QFilter filter = new QFilter("id", "in", baseDataIdList);
                baseDataArr = QueryServiceHelper.query(dt.getName(), nameProperty, filter.toArray());
            } else {
                LOGGER.info(String.format("the table{%s} data source is error.", entityNumber));
                return;
            }

            fieldValue = baseDataArr.stream()
                    .map(baseData -> baseData.getString(nameProperty))
                    .collect(Collectors.toSet());

        } else if (dynamicProperty instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) dynamicProperty;
            // Combo fields list the localised display name of every combo item, not the stored
            // item values.
            fieldValue = comboProp.getComboItems().stream()
                    .map(item -> item.getName().getLocaleValue())
                    .collect(Collectors.toSet());
        } else {
            // 基础资料和下拉列表以外的字段类型，从数据表配置中取字段名称和说明
            fieldValue = Collections.singleton(getOtherPropertyFieldValue(entityNumber, fieldKey));
        }

        oneTableFieldsValues.put(fieldKey, fieldValue);
    }

    /**
     * 获取数据表的数据来源、获取数据插件
     *
     * @param tables 数据表标识
     * @return 数据表标识与数据表配置的映射
     */
    public static Map<String, DynamicObject> getDataTableConfig(Set<String> tables) {
        // The "in" filter matches any of the given table numbers, and only the id, number,
        // datasource and retrievalplugin columns are read.
        QFilter numberFilter = new QFilter("number", "in", tables);
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_datatable", "id,number,datasource,retrievalplugin", numberFilter.toArray());
        if (query == null || query.size() < 1) {
            return null;
        }
        // The map is keyed by table number, so getReportTempGlobalFieldValue can look up each
        // required table's config directly.
        return query.stream().collect(Collectors.toMap(k -> k.getString("number"), v -> v));
    }

    /**
     * 从字段实体配置表中获取字段的取值
     *
     * @param entityNumber 单据模型标识
     * @param fieldKey     字段标识
     * @return 字段取值
     */
    public static String getOtherPropertyFieldValue(String entityNumber, String fieldKey) {
        // Matches the data table row by number and its entry by field number, so a field defined
        // only on another table gives no row.
        QFilter filter = new QFilter("number", "=", entityNumber);
        filter.and(new QFilter("entryentity.fieldnumber", "=", fieldKey));
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fgptas_datatable",
                "entryentity.fieldname fieldname,entryentity.fielddesc fielddesc", filter.toArray());
        if (dynamicObject == null) {
            return "";
        } else {
            // Joins name and description with an underscore; for a name "Amount" and description
            // "Total" the value is "Amount_Total". When nothing matches, the method returns "".
            return dynamicObject.getString("fieldname") + "_" + dynamicObject.getString("fielddesc");
        }
    }

    public static boolean isNullParams(String param) {
        // Treats the literal text "null" like a missing or empty value, which covers parameters
        // that were serialised from a null.
        return param == null || StringUtils.isEmpty(param) || "null".equals(param);
    }

    /**
     * 处理JSON字符串，确保移除前面和后面的非JSON字符。
     *
     * @param jsonString 待处理的JSON字符串。
     * @return 解析后的JSON对象。
     */
    public static JSONObject handleJsonString(String jsonString) {
        // Cuts from the first '{' to the last '}', so "Result: {\"a\":1} done" parses as {"a":1}.
        // When either brace is missing, the whole string is parsed as given.
        int jsonBeginIndex = jsonString.indexOf('{');
        int jsonEndIndex = jsonString.lastIndexOf('}');
        if (jsonBeginIndex == -1 || jsonEndIndex == -1)
            return JSONObject.parseObject(jsonString);
        return JSONObject.parseObject(jsonString.substring(jsonBeginIndex, jsonEndIndex + 1));
    }

    /**
     * Returns the text from the first '{' through the last '}' without parsing it, for callers
     * that need the JSON as a string.
     */
    public static String standardJsonString(String jsonString) {
        int jsonBeginIndex = jsonString.indexOf('{');
        int jsonEndIndex = jsonString.lastIndexOf('}');
        return jsonString.substring(jsonBeginIndex, jsonEndIndex + 1);
    }
}
