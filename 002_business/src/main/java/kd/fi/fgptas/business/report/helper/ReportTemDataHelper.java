/*
 * Reads report template settings and the table-column mapping records to find, for each data
 * source table, which column fills each global required field of a template. It also checks
 * whether templates of a report type in status "C" with enable "1" already exist for an
 * organisation, and lists the fields of a data table. Overloads that take a template id load the
 * template, collect the global required field ids from "datarequire" and the data table keys from
 * each outline row's data source sub-entries, then hand both sets to the overloads that query
 * "fgptas_tablecol_mapping". The report-period pair groups period mappings into two maps and
 * rejects data tables whose data model fixed value is missing. All methods are static and share no
 * state.
 */
package kd.fi.fgptas.business.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.enums.GlobalFieldEnum;
import kd.fi.fgptas.common.constant.ReportConstant;

public class ReportTemDataHelper {

    /**
     * Used only by getReportRequire(long) to log the set of data table numbers it collected.
     */
    private static final Log log = LogFactory.getLog(ReportTemDataHelper.class);

    /**
     * 方法描述：获取模板对应表的全局必填字段
     */
    public static HashMap<String, HashMap<Long, String>> getDataGlobalRequire(long templateId) {

        String selectTemFields = ReportConstant.buildSelectField("datarequire", "datatable");
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "fgptas_fireport_template", selectTemFields);
        // A missing template yields null, as does an empty outline below, so callers must handle
        // null as well as an empty map.
        if (template == null) {
            return null;
        }

        // 模板全局必填字段
        DynamicObjectCollection dataRequire = template.getDynamicObjectCollection("datarequire");
        // Collecting into a set drops duplicate required-field ids before they go into the "in"
        // filter.
        Set<Long> globalFieldKeys = dataRequire.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
        // 大纲
        DynamicObjectCollection outlines = template.getDynamicObjectCollection("outlineentry");
        // An empty outline returns null before any data source row is read.
        if (outlines.size() < 1) {
            return null;
        }
        //所有取数表
        Set<String> dataSourceEntities = new HashSet<>(8);
        //遍历大纲获取不同取数表
        for (DynamicObject outline : outlines) {
            //遍历取数表行
            for (DynamicObject dataSr : outline.getDynamicObjectCollection("datasourcesubentry")) {
                // These "datatable_id" strings are later matched against "entryentity.entity" in
                // the mapping query. Blank values are skipped, so a row with no table selected
                // adds nothing.
                String dataEntity = dataSr.getString("datatable_id");
                if (StringUtils.isNotEmpty(dataEntity)) {
                    dataSourceEntities.add(dataEntity);
                }
            }
        }
        return getDataGlobalRequire(globalFieldKeys, dataSourceEntities);
    }


    /**
     * 方法描述：获取模板对应表的全局必填字段
     */
    public static HashMap<String, HashMap<Long, String>> getDataGlobalRequire(Set<Long> globalFieldKeys, Set<String> dataSourceEntities) {

        // If either set is empty, null is returned and no query runs. An empty map means the query
        // ran but matched nothing.
        if (globalFieldKeys.size() < 1 || dataSourceEntities.size() < 1) {
            return null;
        }
        HashMap<String, HashMap<Long, String>> result = new HashMap<>(dataSourceEntities.size());
        //根据主键和表查询全局必填字段
        QFilter filter = new QFilter("id", QCP.in, globalFieldKeys);
        // The query returns one flattened row per mapping entry. Only entries whose entity is one
        // of the collected tables are returned.
        filter.and(new QFilter("entryentity.entity", QCP.in, dataSourceEntities));
        String selectFields = "id," + ReportConstant.buildSelectField("entryentity.entity", "entryentity.fieldnumber");
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_tablecol_mapping", selectFields, filter.toArray());

        //全局字段对应表字段
        for (DynamicObject row : query) {
            String fieldNumber = row.getString("entryentity.fieldnumber");
            if (StringUtils.isNotEmpty(fieldNumber)) {
                String entityNumber = row.getString("entryentity.entity");
                // For example, mapping id 101 with entries (A, "f1") and (B, "f2") gives
                // {A={101=f1}, B={101=f2}}. A second entry for the same table and id overwrites
                // the first.
                result.computeIfAbsent(entityNumber, m -> new HashMap<>(5)).put(row.getLong("id"), fieldNumber);
            }
        }
        return result;
    }

    /**
     * 方法描述：获取模板对应表的全局必填字段
     */
    public static HashMap<Long, String> getDataGlobalRequire(long templateId, String dataSourceEntity) {

        // 模板全局必填字段
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "fgptas_fireport_template", "datarequire");
        // Unlike the set-based overload, this one returns null early when the template is missing
        // or has no required fields.
        if (template == null) {
            return null;
        }
        DynamicObjectCollection dataRequireCol = template.getDynamicObjectCollection("datarequire");
        if (dataRequireCol == null || dataRequireCol.isEmpty()) {
            return null;
        }
        Set<Long> globalFieldKeys = dataRequireCol.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());

        return getDataGlobalRequire(globalFieldKeys, dataSourceEntity);
    }

    /**
     * 方法描述：获取模板对应表的全局必填字段
     */
    public static HashMap<Long, String> getDataGlobalRequire(Set<Long> globalFieldKeys, String dataSourceEntity){
        // The capacity is sized so that the default 0.75 load factor never forces a resize. For
        // example, 6 keys give (int)(6/0.75)+1 = 9.
        HashMap<Long, String> result = new HashMap<>((int)(globalFieldKeys.size() / 0.75F) + 1);
        //根据主键和表查询全局必填字段
        QFilter filter = new QFilter("id", QCP.in, globalFieldKeys);
        // The result is keyed only by mapping id because the table is fixed. If one mapping has
        // several entries for this table, the last non-empty field number wins.
        filter.and(new QFilter("entryentity.entity", QCP.equals, dataSourceEntity));
        String selectFields = "id," + ReportConstant.buildSelectField("entryentity.entity", "entryentity.fieldnumber");
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_tablecol_mapping", selectFields, filter.toArray());
        //全局字段对应表字段
        for (DynamicObject dynamicObject : query) {
            String fieldNumber = dynamicObject.getString("entryentity.fieldnumber");
            if (StringUtils.isNotEmpty(fieldNumber)) {
                result.put(dynamicObject.getLong("id"), fieldNumber);
            }
        }
        return result;
    }


    /**
     * 方法描述：是否存在相同报表类型的模板，且启用
     */
    public static boolean existEnableTemplate(long orgId, long reportType, Long currentTempId) {

        List<QFilter> filters = new ArrayList<>(5);

        // A null or zero id means no template to exclude. Otherwise that template is left out, so
        // it is not counted against itself.
        if (currentTempId != null && !currentTempId.equals(0L)){
            filters.add(new QFilter("id", QCP.not_in, currentTempId));
        }
        QFilter orgFilter = new QFilter("createorg", QCP.equals, orgId);
        filters.add(orgFilter);

        QFilter typeFilter = new QFilter("reporttype", QCP.equals, reportType);
        filters.add(typeFilter);

        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        filters.add(statusFilter);

        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        filters.add(enableFilter);

        // True as soon as any other template in this org, of this report type, with status "C" and
        // enable "1" exists.
        return QueryServiceHelper.exists("fgptas_fireport_template", filters.toArray(new QFilter[0]));
    }

    /**
     * 方法描述：是否存在相同报表类型的模板，且启用
     */
    public static Map<Long, Boolean> existSameTypeTemplate(Long orgId, List<Long> templateIds) {
        // Returns null when ObjectUtils.isEmpty judges either argument empty, and again below when
        // none of the ids is found.
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(templateIds)){
            return null;
        }
        QFilter idFilter = new QFilter("id", QCP.in, templateIds);
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_fireport_template", "id,reporttype", idFilter.toArray());
        // Maps each found template id to its report type. Ids that are not found simply have no
        // entry.
        Map<Long, Long> typeMap = query.stream().collect(Collectors.toMap(q -> q.getLong("id"), q -> q.getLong("reporttype")));
        if (typeMap.isEmpty()){
            return null;
        }
        // A single query covers all distinct report types instead of one query per template.
        HashMap<Long, Boolean> typeExistMap = existEnableTemplate(orgId, new HashSet<>(typeMap.values()));
        HashMap<Long, Boolean> results = new HashMap<>((int) (typeMap.size() / 0.75F) + 1);
        for (Map.Entry<Long, Long> type : typeMap.entrySet()) {
            Long tempId = type.getKey();
            Long typeId = type.getValue();
            // The listed templates themselves are not excluded. For example, templates 1 and 2 of
            // type 7 both map to true if any enabled type-7 template exists in the org, which can
            // be template 1 itself.
            results.put(tempId, typeExistMap.get(typeId));
        }
        return results;
    }


    /**
     * 方法描述：是否存在该报表类型的模板，且启用
     */
    public static HashMap<Long, Boolean> existEnableTemplate(long orgId, Set<Long> reportTypes) {
        // Every requested type gets an entry, either true or false, except when the query returns
        // null.
        HashMap<Long, Boolean> results = new HashMap<>((int) (reportTypes.size() / 0.75F) + 1);

        QFilter orgFilter = new QFilter("createorg", QCP.equals, orgId);
        QFilter typeFilter = new QFilter("reporttype", QCP.in, reportTypes);
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

        DynamicObjectCollection query = QueryServiceHelper.query
                ("fgptas_fireport_template","reporttype",new QFilter[]{orgFilter, typeFilter, statusFilter, enableFilter});

        // A null query result gives an empty map, not a map of false values. Callers that read a
        // type from it then get null.
        if (query == null){
            return results;
        }
        Set<Long> existTypes = query.stream().map(d -> d.getLong("reporttype")).collect(Collectors.toSet());

        // For example, types {7, 8} where only type 7 has a matching template give {7=true,
        // 8=false}.
        for (Long type : reportTypes) {
            if (existTypes.contains(type)){
                results.put(type, true);
            }else {
                results.put(type, false);
            }
        }
        return results;
    }


    /**
     * 方法描述：根据取数表编码查询查询条件字段
     */
    public static Set<String> getConditionFields(String entityNumber) {

        // Because the filter is on an entry field, only entry rows flagged "fieldquery" are
        // returned, not every field of the table.
        QFilter filter = new QFilter("number", QCP.equals, entityNumber);
        filter.and(new QFilter("entryentity.fieldquery", QCP.equals, true));
        // The alias "fieldnumber" on the selected entry column is why the value is read back under
        // that short name.
        DynamicObjectCollection datatable = QueryServiceHelper.query("fgptas_datatable", "entryentity.fieldnumber fieldnumber", filter.toArray());
        return datatable.stream().map(d -> d.getString("fieldnumber")).collect(Collectors.toSet());
    }


    /**
     * 方法描述：查询取数表的所有字段
     *
     * @param: [entityNumber]
     * @return: java.util.Set<java.lang.String>
     */
    public static Set<String> getDataTableFields(String entityNumber) {

        // With no entry filter, every field number of the table is returned. An unknown table
        // number yields an empty set.
        QFilter filter = new QFilter("number", QCP.equals, entityNumber);
        DynamicObjectCollection datatable = QueryServiceHelper.query("fgptas_datatable", "entryentity.fieldnumber fieldnumber", filter.toArray());
        return datatable.stream().map(d -> d.getString("fieldnumber")).collect(Collectors.toSet());
    }

    /**
     * 方法描述：获取报告全局必填中的[ 报告期间 ]字段
     */
    public static List<Map<String, Map<String, Object>>> getReportRequire(long templateId) {

        String selectTemFields = ReportConstant.buildSelectField("datarequire", "datatable");
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "fgptas_fireport_template", selectTemFields);
        if (template == null) {
            return null;
        }

        // 模板全局必填字段
        DynamicObjectCollection dataRequire = template.getDynamicObjectCollection("datarequire");
        // Duplicate required-field ids collapse in the set before the report-period check.
        Set<Long> globalFieldKeys = dataRequire.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
        //报告期间没配置
        if (!globalFieldKeys.contains(GlobalFieldEnum.REPORT_PERIOD.getId())) {
            throw new KDBizException("报告期间映射关系未配置");
        }
        // 大纲
        DynamicObjectCollection outlines = template.getDynamicObjectCollection("outlineentry");
        // An empty outline returns null without querying any mapping.
        if (outlines.size() < 1) {
            return null;
        }
        //所有取数表
        Set<String> dataSourceEntities = new HashSet<>(8);
        //遍历大纲获取不同取数表
        for (DynamicObject outline : outlines) {
            //遍历大纲下的取数行
            for (DynamicObject dataSr : outline.getDynamicObjectCollection("datasourcesubentry")) {
                //存储取数表的number，未选数据表的取数行跳过
                DynamicObject dataTable = dataSr.getDynamicObject("datatable");
                // Unlike the other template overload, this reads the "number" of the referenced
                // data table object and guards against a row with no table selected.
                String dataEntity = dataTable == null ? null : dataTable.getString("number");
                if (StringUtils.isNotEmpty(dataEntity)) {
                    dataSourceEntities.add(dataEntity);
                }
            }
        }
        log.info("getReportRequire param:"+dataSourceEntities);
        return getReportRequire(dataSourceEntities);
    }

    /**
     * 方法描述：获取模板对应表的全局：报告期间字段
     */
    public static List<Map<String, Map<String, Object>>> getReportRequire(Set<String> dataSourceEntities) {

        // When not null, the list always holds two maps: index 0 groups rows by data model code,
        // and index 1 groups them by field property.
        List<Map<String, Map<String, Object>>> resultList = new ArrayList<>(2);
        //定义空的数据模型固定值
        List<String> noModelTableList = new ArrayList<>();
        //根据报告期间主键和表查询映射字段
        QFilter filter = new QFilter("id", QCP.in, GlobalFieldEnum.REPORT_PERIOD.getId());
        filter.and(new QFilter("entryentity.entity", QCP.in, dataSourceEntities));
        String selectFields = "id," + ReportConstant.buildSelectField(
                "entryentity.entity",
                "entryentity.tablename",
                "entryentity.tableid",
                "entryentity.fieldtype",
                "entryentity.fieldnumber",
                "entryentity.fieldproperty"
        );
        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_tablecol_mapping", selectFields, filter.toArray());
        //获取取数表上的数据模型固定值
        DynamicObject[] datatable = BusinessDataServiceHelper.load("fgptas_datatable", "id,number,name,entryentity.fieldnumber,entryentity.fieldtype,entryentity.fieldpropertyjson_tag,entryentity.fixedvalue",
                new QFilter("number", "in", dataSourceEntities).toArray());
        //取数表number和取数表DynamicObject的map
        Map<String, DynamicObject> datatableMap = Arrays.stream(datatable).collect(Collectors.toMap(d -> d.getString("number"), d -> d));
        //按数据模型编码分组的数据Map
        Map<String, Map<String, Object>> hbMap = new HashMap<>();
        //按字段属性分组的数据Map
        Map<String, Map<String, Object>> tableMap = new HashMap<>();

        //报告期间对应表字段
        for (DynamicObject row : query) {
            String fieldNumber = row.getString("entryentity.fieldnumber");
            Long entityId = row.getLong("entryentity.tableid");
            String name = row.getString("entryentity.tablename");
            String tableNumber = row.getString("entryentity.entity");
            String fieldProperty = row.getString("entryentity.fieldproperty");

            // Rows mapped to "scenario_year_period" are grouped by data model code into hbMap.
            // Other non-empty field numbers are grouped by field property into tableMap. Rows with
            // an empty field number are ignored.
            if (StringUtils.isNotEmpty(fieldNumber) && "scenario_year_period".equals(fieldNumber)) {
                //获取取数表的DynamicObject
                DynamicObject datatableObject = datatableMap.get(tableNumber);
                // If the row's table was not among the loaded data tables, modelNum stays null and
                // the row is grouped under a null key.
                String modelNum = null;
                //判断取数表的DynamicObject是否为空
                if (null != datatableObject) {
                    //获取取数表的分录集合
                    DynamicObjectCollection entryentity = datatableObject.getDynamicObjectCollection("entryentity");
                    //分录中的单行对象
                    DynamicObject modelObject = null;
                    //遍历，取数表分录，判断是否包含数据模型固定值
                    for (DynamicObject dynamicObject : entryentity) {
                        //判断字段是否为数据模型
                        if ("modelnum".equals(dynamicObject.getString("fieldnumber"))) {
                            // When several entries are named "modelnum", the last one wins.
                            modelObject = dynamicObject;
                        }
                    }
                    //判断没有配置数据模型固定值的时候
                    if (null == modelObject) {
                        //记录未配置数据模型的取数表
                        noModelTableList.add(datatableObject.getString("name"));
                        // The row is skipped here, and the exception after the loop reports the
                        // table.
                        continue;
                    } else {
                        //获取到数据模型固定值编码
                        modelNum = modelObject.getString("fixedvalue");
                        //判断数据模型固定值为空的时候
                        if (StringUtils.isEmpty(modelNum)) {
                            //记录未配置数据模型的取数表
                            noModelTableList.add(datatableObject.getString("name"));
                            continue;
                        }
                    }
                }

                //根据数据模型编码modelNum判断是否跟前面的数据配置相同。
                Map<String, Object> modelMap = hbMap.get(modelNum);
                // The first row for a model code creates the list of table ids and the display
                // name. For example, rows for "Cash" (id 1) and "Bank" (id 2), both with model M1,
                // give {M1={tableId=[1, 2], name=Cash、Bank, fieldType=Basedata}}.
                if (null == modelMap) {
                    modelMap = new HashMap<>();
                    List<Long> hbTableIds = new ArrayList<>();
                    hbTableIds.add(entityId);
                    modelMap.put("tableId", hbTableIds);
                    StringBuilder hbNameString = new StringBuilder(name);
                    modelMap.put("name", hbNameString);
                } else {
                    List<Long> hbTableIds = (List<Long>) modelMap.get("tableId");
                    if (null == hbTableIds) {
                        hbTableIds = new ArrayList<>();
                    }
                    hbTableIds.add(entityId);
                    modelMap.put("tableId", hbTableIds);
                    //处理取数表显示值
                    StringBuilder hbNameString = (StringBuilder) modelMap.get("name");
                    // A name is appended only when the builder is already non-empty and does not
                    // contain it as a substring. If the first name was empty, later names are
                    // never added, while table ids still are.
                    if (hbNameString.length() != 0) {
                        if (StringUtils.isNotEmpty(name) && !hbNameString.toString().contains(name)) {
                            hbNameString.append('、');
                            hbNameString.append(name);
                        }
                    }
                    modelMap.put("name", hbNameString);
                }
                // Every entry in this group is tagged "Basedata", whatever field type the mapping
                // row has.
                modelMap.put("fieldType", "Basedata");
                hbMap.put(modelNum, modelMap);
            } else if (StringUtils.isNotEmpty(fieldNumber)) {
                //取数类型：字段类型
                String fieldType = row.getString("entryentity.fieldtype");
                // Grouping key is the mapping's field property, which may be null. Rows sharing it
                // merge their table ids and names.
                Map<String, Object> periodMap = tableMap.get(fieldProperty);
                if (null == periodMap) {
                    periodMap = new HashMap<>();
                    List<Long> tableIds = new ArrayList<>();
                    tableIds.add(entityId);
                    periodMap.put("tableId", tableIds);
                    StringBuilder nameString = new StringBuilder(name);
                    periodMap.put("name", nameString);
                } else {
                    List<Long> tableIds = (List<Long>) periodMap.get("tableId");
                    if (null == tableIds) {
                        tableIds = new ArrayList<>();
                    }
                    tableIds.add(entityId);
                    periodMap.put("tableId", tableIds);
                    //处理取数表显示值
                    StringBuilder nameString = (StringBuilder) periodMap.get("name");
                    if (nameString.length() != 0) {
                        if (StringUtils.isNotEmpty(name) && !nameString.toString().contains(name)) {
                            nameString.append('、');
                            nameString.append(name);
                        }
                    }
                    periodMap.put("name", nameString);
                }
                // The field type is overwritten on each merge, so the last row with this property
                // decides it.
                periodMap.put("fieldType", fieldType);
                tableMap.put(fieldProperty, periodMap);
            }
        }

        //抛出异常：未配置数据模型的取数表
        if (noModelTableList.size() > 0) {
            String notModelTableName = noModelTableList.stream().collect(Collectors.joining(","));
            throw new KDBizException(notModelTableName + "配置体系固定值为空，无法生成报告，请联系管理员。");
        }
        // Null means no usable period mapping was found for any of the given tables.
        if (hbMap.size() == 0 && tableMap.size() == 0) {
            return null;
        }
        resultList.add(hbMap);
        resultList.add(tableMap);
        return resultList;
    }
}
