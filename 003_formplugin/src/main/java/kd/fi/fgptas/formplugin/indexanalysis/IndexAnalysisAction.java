/*
 * Carries one natural-language query through a fixed chain of GPT-driven actions: list the tables
 * the user may query, pick a table and its permitted orgs, list its filter fields, list candidate
 * values for those fields, build and run a SQL query, then turn the model's chart script and
 * analysis text into a chart link. invokeAction dispatches on the action name to one private
 * handler, and each handler reads and writes string values in a flat map under the key constants.
 * The keys one handler returns are the ones the next handler reads. For example, getOrgList
 * returns reportNumber and orgList, which getFieldList and getData then read. getData relies on
 * buildSql and its fragment builders, then reads rows either from the database or through a
 * configured retrieval plugin.
 */
package kd.fi.fgptas.formplugin.indexanalysis;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.EnableEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.business.datatable.InvokePluginHelper;
import kd.fi.fgptas.business.indexanalysis.helper.GPTReturnHelper;
import kd.fi.fgptas.business.indexanalysis.redis.IndexAnalysisRedis;
import kd.fi.fgptas.common.enums.BooleanEnum;
import kd.fi.fgptas.common.enums.DatasourceEnum;
import kd.fi.fgptas.common.enums.IndexAnalysisStatusEnum;
import kd.fi.fgptas.common.enums.PermissionItemEnum;
import kd.fi.fgptas.common.enums.SkillTypeEnum;

/**
 * 指标分析action
 *
 */
public class IndexAnalysisAction implements IGPTAction, Serializable {

    private static final Log logger = LogFactory.getLog(IndexAnalysisAction.class);

    /**
     * Key present in every handler's input and output; it holds an IndexAnalysisStatusEnum value,
     * and every handler stops early unless the incoming value equals SUCCESS.
     */
    public static final String STATUS = "status";
    /**
     * Key for the message shown to the user; handlers set it to an empty string on success and
     * pass the incoming message on when the input status is not SUCCESS.
     */
    public static final String MSG = "msg";
    /**
     * Only getDataByInterface uses this input key, passing it to the retrieval plugin as the
     * single custom parameter.
     */
    public static final String USER_INPUT = "userInput";
    /**
     * 报表列表
     */
    public static final String REPORT_LIST = "reportList";
    /**
     * 匹配的报表
     */
    public static final String MATCH_REPORT = "matchReport";
    /**
     * 报表编号
     */
    public static final String REPORT_NUMBER = "reportNumber";
    /**
     * 组织列表
     */
    public static final String ORG_LIST = "orgList";
    /**
     * 匹配的组织
     */
    public static final String MATCH_ORG = "matchOrg";
    /**
     * 条件字段列表
     */
    public static final String FIELD_LIST = "fieldList";
    /**
     * 匹配条件字段
     */
    public static final String MATCH_FIELD = "matchField";
    /**
     * 条件字段值列表
     */
    public static final String FIELD_VALUE_LIST = "fieldValueList";
    /**
     * 匹配条件字段值
     */
    public static final String MATCH_FIELD_VALUE = "matchFieldValue";
    /**
     * 数据集合
     */
    public static final String DATA = "data";
    /**
     * 图表链接
     */
    public static final String CHART_URL = "chartUrl";
    /**
     * 图表数据
     */
    public static final String CHART_DATA = "chartData";
    /**
     * Output key of handleChartAndText; it holds the incoming message on failure or the GPT
     * analysis text on success.
     */
    public static final String SHOW_TEXT = "showText";
    /**
     * Input key that handleChartAndText copies into SHOW_TEXT once the status is SUCCESS.
     */
    public static final String GPT_ANAL_TEXT = "gptAnalText";

    /**
     * Action names accepted by invokeAction, listed here in the order in which each handler's
     * output feeds the next handler's input.
     */
    public static final String CUSTOM_ACTION_GET_REPORT_LIST = "getReportList";
    public static final String CUSTOM_ACTION_GET_ORG_LIST = "getOrgList";
    public static final String CUSTOM_ACTION_GET_FIELD_LIST = "getFieldList";
    public static final String CUSTOM_ACTION_GET_FIELD_VALUE = "getFieldValueList";
    public static final String CUSTOM_ACTION_GET_DATA = "getData";
    public static final String CUSTOM_ACTION_HANDLE_CHART_AND_TEXT = "handleChartAndText";

    /**
     * Dispatches one action name to its handler and logs the input and the result. The skill
     * access log is written when the report list is requested and updated after the chart step, so
     * one query session spans the whole chain.
     */
    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> inputParams) {

        logger.info("IndexAnalysisAction,invokeAction,input,action:{},params:{}",action,inputParams);

        Map<String, String> returnParams = new HashMap<>(16);
        switch (action) {
            // 获取报表列表
            case CUSTOM_ACTION_GET_REPORT_LIST:
                // 记录技能访问日志
                GPTSkillAccesslogHelper.accesslog(SkillTypeEnum.INDEX_ANALYSIS.getCode());
                returnParams = getReportList();
                break;
            // 获取组织列表
            case CUSTOM_ACTION_GET_ORG_LIST:
                returnParams = getOrgList(inputParams);
                break;
            // 获取字段列表
            case CUSTOM_ACTION_GET_FIELD_LIST:
                returnParams = getFieldList(inputParams);
                break;
            // 获取字段值列表
            case CUSTOM_ACTION_GET_FIELD_VALUE:
                returnParams = getFieldValueList(inputParams);
                break;
            // 获取数据
            case CUSTOM_ACTION_GET_DATA:
                returnParams = getData(inputParams);
                break;
            case CUSTOM_ACTION_HANDLE_CHART_AND_TEXT:
                returnParams = handleChartAndText(inputParams);
                // 更新技能访问日志
                GPTSkillAccesslogHelper.updateAccessLog(SkillTypeEnum.INDEX_ANALYSIS.getCode(), Boolean.TRUE);
                break;
            // An unknown action falls through, and the method returns the empty map created above,
            // with no status key at all.
            default:
        }
        logger.info("IndexAnalysisAction,invokeAction,return,action:{},params:{}",action,returnParams);
        return returnParams;
    }

    /**
     * 处理图表数据和gpt分析文本
     *
     * @param inputParams 参数
     * @return 结果
     */
    private Map<String, String> handleChartAndText(Map<String, String> inputParams) {
        // Builds the chart form link with an iframe size that tells the client whether to show a
        // chart. A size of 0x0 hides it and 1066x380 shows it. The chart JSON itself is stored in
        // Redis rather than in the link.
        Map<String, String> returnParams = new HashMap<>(16);
        StringBuilder stringBuilder = new StringBuilder();
        // If this system property is unset, StringBuilder.append writes the text "null" in its
        // place, so the link starts with "null?formId=...".
        String domainUrl = System.getProperty("domain.contextUrl");
        String formId = "fgptas_chart_display";
        stringBuilder.append(domainUrl).append("?formId=").append(formId);
        String status = inputParams.get(STATUS);
        // When an earlier step failed, the status is passed through unchanged, and its message
        // becomes the shown text with a hidden chart.
        if (!StringUtils.equals(status, IndexAnalysisStatusEnum.SUCCESS.getValue())) {
            returnParams.put(STATUS, status);
            returnParams.put(SHOW_TEXT, inputParams.get(MSG));
            String url = stringBuilder.append("&gaiIframeSize={\"width\":0,\"height\":0}").toString();
            returnParams.put(CHART_URL, url);
            return returnParams;
        }
        String url;
        try {
            String chartData = inputParams.get(CHART_DATA);
            // Chart data that mentions "option" is treated as a JavaScript snippet that assigns a
            // global named option rather than as plain JSON. It is therefore run, and option is
            // read back as JSON.
            if (chartData.contains("option")) {
                chartData = GPTReturnHelper.removeChartJsExtraString(chartData);
                // 图表脚本不可访问java类、脚本引擎及上下文，不可退出进程或加载其他脚本
                ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine(new String[]{"--no-java"}, null, className -> false);
                // A fresh context means every global the script defines lives only in this
                // context's engine scope, and the following evals share it.
                SimpleScriptContext context = new SimpleScriptContext();
                // The bindings named engine and context are set to null in the script's scope
                // before any chart script runs.
                context.setAttribute("engine", null, ScriptContext.ENGINE_SCOPE);
                context.setAttribute("context", null, ScriptContext.ENGINE_SCOPE);
                // These global functions are removed in the same context before the chart script
                // is evaluated, so the script cannot call them.
                engine.eval("delete exit; delete quit; delete load; delete loadWithNewGlobal;", context);
                // After this eval, option must be a global; otherwise the stringify call below
                // fails and the catch block hides the chart.
                engine.eval(chartData, context);
                chartData = String.valueOf(engine.eval("JSON.stringify(option)", context));
            }
            // Non-JSON text, or a null chart value that reached the contains call above, throws
            // inside the try block and leads to the 0x0 link.
            JSONObject jsonChartData = JSONObject.parseObject(chartData);
            // The chart JSON is re-serialized from the parsed object and stored in Redis, and only
            // the link is returned to the caller.
            IndexAnalysisRedis.setChartData(jsonChartData.toJSONString());
            url = stringBuilder.append("&gaiIframeSize={\"width\":1066,\"height\":380}").toString();
        } catch (Exception e) {
            logger.info("handleChartAndText,parseJsonError,Exception:{}",e);
            url = stringBuilder.append("&gaiIframeSize={\"width\":0,\"height\":0}").toString();
        }
        returnParams.put(CHART_URL, url);
        // The analysis text is returned whether or not the chart could be built.
        returnParams.put(SHOW_TEXT, inputParams.get(GPT_ANAL_TEXT));
        return returnParams;
    }

    /**
     * 获取数据
     *
     * @param inputParams 参数
     * @return 结果
     */
    private Map<String, String> getData(Map<String, String> inputParams) {
        // Turns the model's chosen filter values into SQL, using the table number and org names
        // from earlier steps, and fetches rows from the table's configured data source.
        Map<String, String> returnParams = new HashMap<>(16);

        String status = inputParams.get(STATUS);
        // Unlike handleChartAndText, this handler always reports FAIL here, whatever non-success
        // status came in.
        if (!StringUtils.equals(status, IndexAnalysisStatusEnum.SUCCESS.getValue())) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, inputParams.get(MSG));
            return returnParams;
        }

        JSONObject matchFilterFieldValue;
        try {
            // The input must be a JSON object wrapping the field map under the same key, for
            // example {"matchFieldValue":{"fstatus":["Approved"]}}. Malformed JSON throws and is
            // reported as a parse failure.
            matchFilterFieldValue = JSONObject.parseObject(inputParams.get(MATCH_FIELD_VALUE)).getJSONObject(MATCH_FIELD_VALUE);
        } catch (Exception e) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的筛选条件解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_0", "fi-fgptas-formplugin"));
            return returnParams;
        }

        // A well-formed object that lacks the matchFieldValue key yields null and gets the same
        // parse-failure message.
        if (matchFilterFieldValue == null) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的筛选条件解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_0", "fi-fgptas-formplugin"));
            return returnParams;
        }
        // 匹配的报表
        String reportNumber = inputParams.get(REPORT_NUMBER);
        // 匹配的组织
        JSONArray matchOrg = JSONObject.parseObject(inputParams.get(MATCH_ORG)).getJSONArray(MATCH_ORG);

        String sql = buildSql(matchFilterFieldValue, matchOrg, reportNumber);

        logger.info("getData,buildSql:{}",sql);

        // The table configuration is loaded again here only to choose the data source. buildSql
        // loads its own copy.
        DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable",
                "number,retrievalplugin,datasource,fieldnumber,fieldname", new QFilter("number", "=", reportNumber).toArray());
        String dataSource = dataTable.getString("datasource");
        // Interface tables hand the generated SQL to the retrieval plugin class. All other tables
        // run the SQL directly.
        if (StringUtils.equals(dataSource, DatasourceEnum.INTERFACE.getValue())) {
            String className = dataTable.getString("retrievalplugin");
            String userInput = inputParams.get(USER_INPUT);
            returnParams = getDataByInterface(userInput,sql,className);
        } else {
            returnParams = getDataByTable(dataTable,sql);
        }
        return returnParams;
    }

    /**
     * 获取字段值
     *
     * @param inputParams 参数
     * @return 结果
     */
    private Map<String, String> getFieldValueList(Map<String, String> inputParams) {

        // Lists the allowed values for each field the model picked, keyed by field number, so the
        // model can choose concrete filter values next. Only base-data and combo fields get value
        // lists. Other field types are left out of the map.
        Map<String, String> returnParams = new HashMap<>(16);
        String status = inputParams.get(STATUS);
        // The incoming status is passed through unchanged rather than being replaced by FAIL.
        if (!StringUtils.equals(status, IndexAnalysisStatusEnum.SUCCESS.getValue())) {
            returnParams.put(STATUS, status);
            returnParams.put(MSG, inputParams.get(MSG));
            return returnParams;
        }

        JSONArray gptMatchField;
        try {
            // The input must look like {"matchField":["fstatus","fcustomer"]}; the array is echoed
            // back unchanged in the result.
            gptMatchField = JSONObject.parseObject(inputParams.get(MATCH_FIELD)).getJSONArray(MATCH_FIELD);
        } catch (Exception e) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的条件字段清单解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_1", "fi-fgptas-formplugin"));
            return returnParams;
        }

        if (gptMatchField == null) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的条件字段清单解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_1", "fi-fgptas-formplugin"));
            return returnParams;
        }

        // 匹配的报表
        String reportNumber = inputParams.get(REPORT_NUMBER);
        QFilter numberFilter = new QFilter("number", "=", reportNumber);
        // The data source decides whether base-data names come from the database or from the
        // retrieval plugin.
        DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable", "datasource,retrievalplugin", numberFilter.toArray());
        String dataSource = dataTable.getString("datasource");
        JSONObject fieldValueJson = new JSONObject();
        // The table's number is also the entity number, so the report's field metadata is looked
        // up with it.
        MainEntityType reportMainEntityType = EntityMetadataCache.getDataEntityType(reportNumber);
        for (Object field : gptMatchField) {
            // Field numbers that the entity does not define are silently skipped.
            DynamicProperty dynamicProperty = reportMainEntityType.getProperty(field.toString());
            if (dynamicProperty == null) {
                continue;
            }
            // Base-data fields list the names of records from the referenced base entity.
            // Assistant-data and enable filters are added when they apply.
            if (dynamicProperty instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) reportMainEntityType.getProperty(field.toString());
                String baseDataFormId = basedataProp.getBaseEntityId();
                MainEntityType baseDataMainEntityType = EntityMetadataCache.getDataEntityType(baseDataFormId);
                // A base entity without a name property cannot supply readable values, so the
                // field is skipped.
                DynamicProperty nameProperty = baseDataMainEntityType.getProperty("name");
                if (nameProperty == null) {
                    continue;
                }
                List<QFilter> filterList = new ArrayList<>(2);
                // 辅助资料
                if (dynamicProperty instanceof AssistantProp) {
                    // Assistant data shares one entity across types, so only records whose group
                    // equals the property's type id are listed.
                    long asstTypeId = Long.parseLong(((AssistantProp) dynamicProperty).getAsstTypeId());
                    QFilter asstTypeFilter = new QFilter("group", "=", asstTypeId);
                    filterList.add(asstTypeFilter);
                }
                // When the base entity has an enable property, only enabled records are listed.
                DynamicProperty enableProperty = baseDataMainEntityType.getProperty("enable");
                if (enableProperty != null) {
                    QFilter enableFilter = new QFilter("enable", "=", EnableEnum.Enable.toString());
                    filterList.add(enableFilter);
                }
                DynamicObject[] baseDataArr;
                // For table sources, at most 200 names are loaded, which keeps the list sent to
                // the model bounded.
                if (StringUtils.equals(dataSource, DatasourceEnum.TABLE.getValue())) {
                    baseDataArr = BusinessDataServiceHelper.load(baseDataFormId, "name",
                            filterList.toArray(new QFilter[0]), null, 200);
                } else {
                    // Interface sources ask the plugin's getBaseDataId method for record ids. It
                    // receives the table number, the field number, the filters built above and a
                    // null fourth argument.
                    String className = dataTable.getString("retrievalplugin");
                    Object[] args = new Object[]{reportNumber, field.toString(), filterList.toArray(new QFilter[0]), null};
                    logger.info("getFieldValueList,getBaseDataId,request,className:{},args:{}",className,args);
                    List<Object> baseDataIdList = (List<Object>) InvokePluginHelper.invokePlugin(className, "getBaseDataId", args);
                    logger.info("getFieldValueList,getBaseDataId,response,className:{},args:{},baseDataIdList:{}",className,args,baseDataIdList);
                    // A field for which the plugin returns no ids gets no entry in the value map.
                    if (baseDataIdList == null || baseDataIdList.isEmpty()) {
                        continue;
                    }
                    // The returned ids are loaded as records of the base entity so that their
                    // names can be read as on the table path.
                    baseDataArr = BusinessDataServiceHelper.load(baseDataIdList.toArray(), baseDataMainEntityType);

                }
                // Collecting into a set removes duplicate names, so two records named "East"
                // appear once.
                Set<String> fieldValue = Arrays.stream(baseDataArr).map(
                        baseData -> baseData.getLocaleString("name").getLocaleValue()).collect(Collectors.toSet());
                fieldValueJson.put(field.toString(), fieldValue);
            } else if (dynamicProperty instanceof ComboProp) {
                // Combo fields list the display names of visible items only; hidden items are
                // never offered to the model.
                ComboProp comboProp = (ComboProp) reportMainEntityType.getProperty(field.toString());
                List<String> fieldValue = comboProp.getComboItems().stream().filter(ValueMapItem::isItemVisible)
                        .map(item -> item.getName().getLocaleValue()).collect(Collectors.toList());
                fieldValueJson.put(field.toString(), fieldValue);
            }
        }
        // The result keeps the incoming SUCCESS status and returns the value map as a JSON string
        // alongside the echoed field array.
        returnParams.put(STATUS, status);
        returnParams.put(MSG, "");
        returnParams.put(FIELD_VALUE_LIST, fieldValueJson.toJSONString());
        returnParams.put(MATCH_FIELD, gptMatchField.toJSONString());
        return returnParams;
    }

    /**
     * 获取字段列表
     *
     * @param inputParams 参数
     * @return 结果
     */
    private Map<String, String> getFieldList(Map<String, String> inputParams) {
        // Checks the model's org choice against the permitted org list and then returns the
        // table's user-filterable fields, mapped as field number to "name_description", for the
        // model to choose from.
        Map<String, String> returnParams = new HashMap<>(16);
        String status = inputParams.get(STATUS);
        if (!StringUtils.equals(status, IndexAnalysisStatusEnum.SUCCESS.getValue())) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, inputParams.get(MSG));
            return returnParams;
        }

        JSONArray gptMatchOrg;
        try {
            // The input must look like {"matchOrg":["Org A"]}; these names are compared with the
            // orgList input from getOrgList.
            gptMatchOrg = JSONObject.parseObject(inputParams.get(MATCH_ORG)).getJSONArray(MATCH_ORG);
        } catch (Exception e) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的组织解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_2", "fi-fgptas-formplugin"));
            return returnParams;
        }

        if (gptMatchOrg == null) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的组织解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_2", "fi-fgptas-formplugin"));
            return returnParams;
        }

        // 匹配的报表
        String reportNumber = inputParams.get(REPORT_NUMBER);
        QFilter numberFilter = new QFilter("number", "=", reportNumber);
        // The table is looked up by the number that getOrgList returned, and its entry rows supply
        // the field list below.
        DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable", "name,fieldnumber," +
                "fieldname,fieldtype,fieldquery,fixedvalue,fielddesc,ispreset", numberFilter.toArray());
        String reportName = dataTable.getLocaleString("name").getLocaleValue();
        // An empty org choice counts as "not permitted", and the same message as an unknown org is
        // returned.
        if (gptMatchOrg.isEmpty()) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, String.format(ResManager.loadKDString("GPT识别的组织%s和报表[%s]不在您有权限的组织和报表清单中。", "IndexAnalysisAction_3", "fi-fgptas-formplugin"),
                    gptMatchOrg.toJSONString(), reportName));
            return returnParams;
        }

        // Each chosen org name must equal an entry of orgList exactly. One mismatch fails the
        // whole step and quotes all chosen orgs in the message.
        JSONArray orgList = JSONArray.parseArray(inputParams.get(ORG_LIST));
        for (Object org : gptMatchOrg) {
            if (!orgList.contains(org)) {
                returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
                returnParams.put(MSG, String.format(ResManager.loadKDString("GPT识别的组织%s和报表[%s]不在您有权限的组织和报表清单中。", "IndexAnalysisAction_3", "fi-fgptas-formplugin"),
                        gptMatchOrg.toJSONString(), reportName));
                return returnParams;
            }
        }

        // Each entry row describes one column of the report entity and whether the user may filter
        // on it.
        DynamicObjectCollection entryEntity = dataTable.getDynamicObjectCollection("entryentity");
        JSONObject filterFields = new JSONObject();
        for (DynamicObject entry : entryEntity) {
            String fieldNumber = entry.getString("fieldnumber");
            String fieldName = entry.getLocaleString("fieldname").getLocaleValue();
            String fieldDesc = entry.getLocaleString("fielddesc").getLocaleValue();
            String fieldType = entry.getString("fieldtype");
            boolean isPreset = entry.getBoolean("ispreset");
            // 排除预设的组织字段
            if (StringUtils.equals(fieldType, "Org") && isPreset) {
                continue;
            }
            // Fields not marked as queryable are never offered as filters; the preset org field is
            // also skipped, because buildSql filters on it with the chosen orgs.
            if (!entry.getBoolean("fieldquery")) {
                continue;
            }
            // 排除固定值字段
            if (!StringUtils.isEmpty(entry.getString("fixedvalue"))) {
                continue;
            }
            // The name and description are joined with an underscore. A field named "Status" and
            // described as "approval state" is offered as "Status_approval state".
            String filedValue = String.join("_", fieldName, fieldDesc);
            filterFields.put(fieldNumber, filedValue);
        }
        // On success the status is set explicitly, even though the input status was already
        // SUCCESS.
        returnParams.put(STATUS, IndexAnalysisStatusEnum.SUCCESS.getValue());
        returnParams.put(MSG, "");
        returnParams.put(FIELD_LIST, filterFields.toJSONString());
        return returnParams;
    }

    /**
     * 获取组织列表
     *
     * @param inputParams 参数
     * @return 结果
     */
    private Map<String, String> getOrgList(Map<String, String> inputParams) {
        // Resolves the model's report choice to a table, finds the org view its preset org field
        // uses, and returns up to 200 org names that the user may query, together with the table
        // number.
        Map<String, String> returnParams = new HashMap<>(16);
        String status = inputParams.get(STATUS);
        if (!StringUtils.equals(status, IndexAnalysisStatusEnum.SUCCESS.getValue())) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, inputParams.get(MSG));
            return returnParams;
        }
        String gptMatchReport;
        try {
            // The input must look like {"matchReport":"Name_Description"}, using one of the
            // strings returned by getReportList.
            gptMatchReport = JSONObject.parseObject(inputParams.get(MATCH_REPORT)).getString(MATCH_REPORT);
        } catch (Exception e) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的报表解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_4", "fi-fgptas-formplugin"));
            return returnParams;
        }

        if (gptMatchReport == null) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, ResManager.loadKDString("GPT识别的报表解析失败，大模型未按要求的结构返回，请重新尝试问询或联系管理员。", "IndexAnalysisAction_4", "fi-fgptas-formplugin"));
            return returnParams;
        }

        // An empty string means the model found no table in the question, which gets its own
        // message instead of the parse-failure one.
        if (StringUtils.isEmpty(gptMatchReport)) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            // 很抱歉，小助手在您的问题中未能识别到需要查询的报表。请注意，指标分析小助手仅能进行数据查询和分析，请您重新提问。
            returnParams.put(MSG, ResManager.loadKDString("很抱歉，小助手在您的问题中未能识别到需要查询的报表。请注意，指标分析小助手仅能进行数据查询和分析，请您重新提问。", "IndexAnalysisAction_8", "fi-fgptas-formplugin"));
            return returnParams;
        }
        // Entries here have the "name_description" form built by getReportList.
        JSONArray reportList = JSONArray.parseArray(inputParams.get(REPORT_LIST));
        // Only the part before the first underscore is used to look up the table. For
        // "Sales_monthly revenue" this is "Sales", so a table name that contains an underscore is
        // cut short here.
        String reportName = gptMatchReport.split("_")[0];
        // The check is a substring test, so any entry that contains the model's text passes, not
        // just an exact match.
        if (reportList.stream().noneMatch(report -> String.valueOf(report).contains(gptMatchReport))) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, String.format(ResManager.loadKDString("GPT识别的报表[%s]不在您有权限的数据表中。", "IndexAnalysisAction_5", "fi-fgptas-formplugin"), reportName));
            return returnParams;
        }
        // The table is found by its name rather than its number, which is why the name part was
        // split out above.
        QFilter nameFilter = new QFilter("name", "=", reportName);
        DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable",
                "number,fieldtype,ispreset,fieldproperty,fieldpropertyjson_tag", nameFilter.toArray());
        // The first entry that is both of Org type and preset decides the org view; if there is
        // none, the default view applies.
        Optional<DynamicObject> orgField = dataTable.getDynamicObjectCollection("entryentity")
                .stream().filter(entry ->  StringUtils.equals(entry.getString("fieldtype"), "Org") && entry.getBoolean("isPreset")).findFirst();
        // The default is the org-unit view, which is also the view getReportList uses when
        // checking permissions.
        String orgViewType = OrgViewTypeEnum.IS_ORGUNIT.getViewType();
        String orgViewTypeName = OrgViewTypeEnum.IS_ORGUNIT.getName();
        // When the preset org field stores property JSON, its orgFuncs value replaces the view
        // type and its property text becomes the view name in messages.
        if (orgField.isPresent() && StringUtils.isNotEmpty(orgField.get().getString("fieldpropertyjson_tag"))) {
            orgViewType = JSONObject.parseObject(orgField.get().getString("fieldpropertyjson_tag")).getString("orgFuncs");
            orgViewTypeName = orgField.get().getString("fieldproperty");
        }
        logger.info("getOrgList,orgViewType:{}",orgViewType);

        // The permission check is made for the current user on this table number with the query
        // permission item, in the chosen org view.
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                orgViewType, "fgptas", dataTable.getString("number"), PermissionItemEnum.QUERY.getId());

        List<Long> orgIds;
        // Users with permission on all orgs get every org in the view, and others get their
        // explicit org list; either list is then cut to its first 200 ids.
        if (!permOrgResult.hasAllOrgPerm()) {
            orgIds = new ArrayList<>(permOrgResult.getHasPermOrgs());
        } else {
            orgIds = OrgUnitServiceHelper.getAllOrgByViewNumber(orgViewType, false);
        }

        // 过滤200项
        orgIds = orgIds.stream().limit(200).collect(Collectors.toList());

        logger.info("getOrgList,filterOrgIds:{}",orgIds);

        // No org ids means no permission in this view, and the message names both the table and
        // the view.
        if (orgIds.isEmpty()) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, String.format(ResManager.loadKDString("您没有报表[%1$s]的[%2$s]权限，无法回答您的问题，请联系管理员。", "IndexAnalysisAction_6", "fi-fgptas-formplugin"), reportName, orgViewTypeName));
            return returnParams;
        }

        // Org names are loaded from bos_org for the capped id list. These names are what the model
        // must later pick from and what getFieldList compares against.
        QFilter orgIdFilter = new QFilter("id", "in", orgIds);
        DynamicObject[] permOrgs = BusinessDataServiceHelper.load("bos_org", "name", new QFilter[]{orgIdFilter});

        JSONArray orgs = new JSONArray();
        for (DynamicObject org : permOrgs) {
            orgs.add(org.getLocaleString("name").getLocaleValue());
        }
        // The table number travels on to every later step, which look the table up by number.
        returnParams.put(REPORT_NUMBER, dataTable.getString("number"));
        returnParams.put(ORG_LIST, orgs.toJSONString());
        returnParams.put(STATUS, IndexAnalysisStatusEnum.SUCCESS.getValue());
        returnParams.put(MSG, "");
        return returnParams;
    }

    /**
     * 获取报表列表
     *
     * @return 结果
     */
    private Map<String, String> getReportList() {

        // Only tables whose status is "C" and whose enable flag is "1" are considered.
        QFilter reportFilter = new QFilter("status", "=", "C")
                .and("enable", "=", "1");
        // Number, name and description are enough for the permission check and the entry text
        // below.
        DynamicObject[] dataTableArray = BusinessDataServiceHelper.load("fgptas_datatable",
                "number,name,description", reportFilter.toArray());

        List<DynamicObject> dataTables = new ArrayList<>(dataTableArray.length);

        Collections.addAll(dataTables, dataTableArray);
        // 过滤有权限的数据表
        Iterator<DynamicObject> it = dataTables.iterator();
        JSONArray report = new JSONArray();
        while (it.hasNext()) {
            DynamicObject dataTable = it.next();
            // Each table is checked with its own permission call in the org-unit view, so the cost
            // grows with the number of tables.
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    OrgViewTypeEnum.IS_ORGUNIT.getViewType(), "fgptas", dataTable.getString("number"), PermissionItemEnum.QUERY.getId());
            // A table is listed if the user has permission on all orgs or on at least one org, as
            // "name_description", the form that getOrgList later splits and matches.
            if (permOrgResult.hasAllOrgPerm() || !permOrgResult.getHasPermOrgs().isEmpty()) {
                report.add(String.join("_", dataTable.getLocaleString("name").getLocaleValue(),
                        dataTable.getLocaleString("description").getLocaleValue()));
            }
        }

        Map<String, String> returnParams = new HashMap<>(16);
        // If no table passes the check, the step fails and no reportList key is returned.
        if (report.isEmpty()) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            // 您没有数据表权限，无法回答您的问题，请联系管理员。
            returnParams.put(MSG, ResManager.loadKDString("您没有数据表权限，无法回答您的问题，请联系管理员。", "IndexAnalysisAction_7", "fi-fgptas-formplugin"));
        } else {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.SUCCESS.getValue());
            returnParams.put(MSG, "");
            returnParams.put(REPORT_LIST, report.toJSONString());
        }
        return returnParams;
    }

    /**
     * 从table获取数据
     *
     * @param dataTable 数据表
     * @param sql       sql
     * @return 返回值
     */
    private Map<String, String> getDataByTable(DynamicObject dataTable, String sql) {

        // Runs the generated SQL on the fi route and converts each cell into display text
        // according to the report property type. Rows become JSON objects keyed by the entry's
        // fieldname.
        DynamicObjectCollection entryEntity = dataTable.getDynamicObjectCollection("entryEntity");
        MainEntityType reportType = EntityMetadataCache.getDataEntityType(dataTable.getString("number"));
        // 与buildSql的查询字段一致，跳过报表实体中没有的字段
        List<DynamicObject> selectEntries = entryEntity.stream().filter(entry ->
                reportType.getProperty(entry.getString("fieldnumber")) != null).collect(Collectors.toList());
        Map<String, String> returnParams = new HashMap<>(16);
        JSONArray dataArray = new JSONArray();
        // The try block closes the DataSet, including on the early return when nothing is found.
        try (DataSet dataSet = DB.queryDataSet("gptFiIndexAnalysis", DBRoute.of("fi"), sql)) {
            // An empty result is reported as FAIL, with the same no-data message the interface
            // path uses.
            if (dataSet.isEmpty()) {
                returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
                // 抱歉，根据您的问题，GPT助手已成功识别筛选条件并进行了查询，但未能查询到任何数据。请尝试提出不同的问题或检查数据，如有需要请随时重新提问，我将竭诚为您提供数据查询和分析服务。
                returnParams.put(MSG, ResManager.loadKDString("抱歉，根据您的问题，GPT助手已成功识别筛选条件并进行了查询，但未能查询到任何数据。请尝试提出不同的问题或检查数据，如有需要请随时重新提问，我将竭诚为您提供数据查询和分析服务。", "IndexAnalysisAction_11", "fi-fgptas-formplugin"));
                return returnParams;
            }
            while(dataSet.hasNext()){
                Row row = dataSet.next();
                JSONObject jsonObject = new JSONObject();
                // Cell i is mapped to selectEntries[i]. This holds only because buildSql selects
                // exactly the entries whose property exists, in entry order, so the two filters
                // must stay the same.
                for (int fieldIndex = 0; fieldIndex < row.size(); fieldIndex++) {
                    String fieldNumber = selectEntries.get(fieldIndex).getString("fieldnumber");
                    String fieldName = selectEntries.get(fieldIndex).getString("fieldname");
                    DynamicProperty dynamicProperty = reportType.getProperty(fieldNumber);
                    // Combo cells store the item value; the matching item's display name is shown,
                    // and the raw value is kept when no item matches.
                    if (dynamicProperty instanceof ComboProp) {
                        ComboProp comboProp = (ComboProp) dynamicProperty;
                        int finalFieldIndex = fieldIndex;
                        Optional<ValueMapItem> optional = comboProp.getComboItems().stream().filter(item ->
                                StringUtils.equals(item.getValue(), row.getString(finalFieldIndex))).findAny();
                        if (optional.isPresent()) {
                            jsonObject.put(fieldName, optional.get().getName().getLocaleValue());
                        } else {
                            jsonObject.put(fieldName, row.getString(finalFieldIndex));
                        }
                    } else if (dynamicProperty instanceof BasedataProp) {
                        // Base-data cells hold a record id. Each cell makes an existence query and
                        // a load, so large results cost two lookups per base-data cell.
                        BasedataProp basedataProp = (BasedataProp) dynamicProperty;
                        // An id that points to no record, such as a deleted one, is shown as an
                        // empty string instead of failing the load.
                        if (QueryServiceHelper.exists(basedataProp.getBaseEntityId(), row.getLong(fieldIndex))) {
                            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(row.getLong(fieldIndex),
                                    basedataProp.getBaseEntityId());
                            jsonObject.put(fieldName, dynamicObject.getLocaleString("name").getLocaleValue());
                        } else {
                            jsonObject.put(fieldName, "");
                        }
                    } else if (dynamicProperty instanceof DateProp) {
                        // Date cells become "yyyy-MM-dd"; a null date becomes an empty string.
                        Date date = row.getDate(fieldIndex);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        jsonObject.put(fieldName, date == null ? "" : sdf.format(date));
                    } else if (dynamicProperty instanceof DateTimeProp) {
                        // Date-time cells keep the time as "yyyy-MM-dd HH:mm:ss", and null again
                        // becomes an empty string.
                        Date date = row.getDate(fieldIndex);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        jsonObject.put(fieldName, date == null ? "" : sdf.format(date));

                    } else if (dynamicProperty instanceof IntegerProp) {
                        // String.valueOf turns a null Integer into the text "null".
                        jsonObject.put(fieldName, String.valueOf(row.getInteger(fieldIndex)));

                    } else if (dynamicProperty instanceof DecimalProp) {
                        // Trailing zeros are dropped without scientific notation: 12.500 becomes
                        // "12.5", and 100.00 becomes 1E+2 after stripping and then "100" from
                        // toPlainString.
                        jsonObject.put(fieldName, String.valueOf(row.getBigDecimal(fieldIndex).stripTrailingZeros().toPlainString()));
                    } else if (dynamicProperty instanceof BooleanProp) {
                        // Booleans are shown as the localized yes or no text.
                        String booleanString = row.getBoolean(fieldIndex) ? ResManager.loadKDString("是", "IndexAnalysisAction_9", "fi-fgptas-formplugin") :
                                ResManager.loadKDString("否", "IndexAnalysisAction_10", "fi-fgptas-formplugin");
                        jsonObject.put(fieldName, booleanString);
                    } else {
                        // Any other type is stored as the raw cell object, and fastjson serializes
                        // it later.
                        jsonObject.put(fieldName, row.get(fieldIndex));
                    }
                }
                dataArray.add(jsonObject);
            }
        }
        // The whole array is serialized once after the DataSet has been read.
        returnParams.put(DATA, JSONArray.toJSONString(dataArray));

        returnParams.put(STATUS, IndexAnalysisStatusEnum.SUCCESS.getValue());
        returnParams.put(MSG, "");
        return returnParams;
    }

    /**
     * 从接口获取数据
     *
     * @param userInput  用户输入
     * @param sql        sql
     * @param className  类名
     * @return 返回
     */
    private Map<String, String> getDataByInterface(String userInput, String sql, String className) {
        // Sends the generated SQL and the user's question to the plugin's getData method. It
        // expects a JSON string with success, message and data fields back.
        Map<String, String> returnParams = new HashMap<>(16);

        // With no user input, the second argument is null rather than an empty array.
        Object[] cusParams = userInput != null ? new Object[]{userInput} : null;
        // The plugin receives two arguments, the SQL text and the custom parameter array.
        Object[] args = new Object[]{sql,  cusParams};
        logger.info("getData,request,className:{},args:{}",className,args);

        // The time around the plugin call is logged in milliseconds.
        long beginGetDataTimeStamp = System.currentTimeMillis();
        logger.info("getData,request,className:{},args:{}",className,args);
        String dataJsonString = (String) InvokePluginHelper.invokePlugin(className, "getData", args);
        long endGetDataTimeStamp = System.currentTimeMillis();
        logger.info("getData,cost:{}ms", endGetDataTimeStamp - beginGetDataTimeStamp);
        logger.info("getData,response,data:{}", dataJsonString);

        String failMessage = ResManager.loadKDString("抱歉，根据您的问题，GPT助手已成功识别筛选条件并进行了查询，但未能查询到任何数据。请尝试提出不同的问题或检查数据，如有需要请随时重新提问，我将竭诚为您提供数据查询和分析服务。", "IndexAnalysisAction_11", "fi-fgptas-formplugin");

        // A null reply is treated as "no data found".
        if (dataJsonString == null) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, failMessage);
            return returnParams;
        }

        // The reply must be a JSON object; a success value of true is required before data is
        // read.
        JSONObject dataJson = JSONObject.parseObject(dataJsonString);
        Boolean success = dataJson.getBoolean("success");
        // When the plugin reports failure, its message is shown if present, and otherwise the
        // default no-data text.
        if (!success) {
            returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
            returnParams.put(MSG, dataJson.getString("message") == null ? failMessage : dataJson.getString("message"));
        } else {
            // A success reply with a missing or empty data array is also reported as FAIL.
            if (dataJson.get("data") == null || dataJson.getJSONArray("data").isEmpty()) {
                returnParams.put(STATUS, IndexAnalysisStatusEnum.FAIL.getValue());
                returnParams.put(MSG, dataJson.getString("message") == null ? failMessage : dataJson.getString("message"));
            } else {
                // Plugin rows are passed through as returned, without the type conversion the
                // table path applies.
                returnParams.put(DATA, dataJson.getJSONArray("data").toJSONString());

                returnParams.put(STATUS, IndexAnalysisStatusEnum.SUCCESS.getValue());
                returnParams.put(MSG, "");
            }
        }
        return returnParams;
    }

    /**
     * Builds "select <aliases> from <table alias> where <fragments joined by and>" from the table
     * configuration, for example "select forg,famount from t_rpt where forg in (1,2) and fstatus
     * in ('A')". Selected columns and filters are both taken from entry rows whose field exists on
     * the report entity.
     */
    private String buildSql(JSONObject matchFieldValue, JSONArray matchOrg, String reportNumber) {
        // The configuration is loaded again by number, including the data source and plugin that
        // the base-data fragment builders need.
        DynamicObject dataTable = BusinessDataServiceHelper.loadSingle("fgptas_datatable",
                "number,datasource,retrievalplugin,fieldnumber,fieldquery,fixedvalue,fieldtype,ispreset",
                new QFilter("number", "=", reportNumber).toArray());
        StringBuilder sql = new StringBuilder();
        // 处理查询字段
        DynamicObjectCollection entryEntity = dataTable.getDynamicObjectCollection("entryentity");
        // Column order follows entry order; getDataByTable depends on this to label cells.
        sql.append("select ");
        MainEntityType reportType = EntityMetadataCache.getDataEntityType(reportNumber);
        List<String> selectFieldList = new ArrayList<>(entryEntity.size());
        // Entries whose field number is unknown to the entity are left out of the select list.
        for (DynamicObject entry : entryEntity) {
            DynamicProperty fieldProperty = reportType.getProperty(entry.getString("fieldnumber"));
            if (fieldProperty != null) {
                selectFieldList.add(fieldProperty.getAlias());
            }
        }
        // If no entry matches, the select list is empty and the SQL is not valid.
        sql.append(String.join(",", selectFieldList));
        // 拼接表名
        sql.append(" from ").append(reportType.getAlias());

        List<String> fieldSqlList = new ArrayList<>(10);
        String fieldSql;
        // 处理查询条件
        for (DynamicObject entry : entryEntity) {
            // Reset for each entry, so an entry that matches neither branch adds nothing.
            fieldSql = null;
            // The preset org field is always filtered by the chosen orgs, whatever its queryable
            // flag.
            if (StringUtils.equals(entry.getString("fieldtype"), "Org") && entry.getBoolean("ispreset")) {
                String fieldNumber = entry.getString("fieldnumber");
                DynamicProperty dynamicProperty = reportType.getProperty(fieldNumber);
                fieldSql = buildOrgFieldSql(dynamicProperty, matchOrg);
            } else if (entry.getBoolean("fieldquery")) {
                // Queryable fields use the configured fixed value if there is one, and otherwise
                // the values the model picked for that field number.
                String fieldNumber = entry.getString("fieldnumber");
                String fixedValue = entry.getString("fixedValue");
                DynamicProperty dynamicProperty = reportType.getProperty(fieldNumber);
                logger.info("buildSql,dynamicProperty:{},fieldNumber:{},fixedValue:{},matchFieldValue:{}",dynamicProperty.getName(),
                        fieldNumber,fixedValue,matchFieldValue);
                // A field with no fixed value and no model values gives an empty fragment and so
                // adds no condition.
                if (StringUtils.isEmpty(fixedValue)) {
                    fieldSql = buildNoFixFieldSql(dynamicProperty, matchFieldValue.getJSONArray(fieldNumber),dataTable);
                } else {
                    fieldSql = buildFixFieldSql(dynamicProperty,fixedValue,dataTable);
                }
            }
            // Empty fragments are dropped, so an unresolved filter widens the query instead of
            // breaking it.
            if (!StringUtils.isEmpty(fieldSql)) {
                fieldSqlList.add(fieldSql);
            }
        }
        // The where clause is added only when at least one fragment exists; otherwise all rows of
        // the table are selected.
        if (!fieldSqlList.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", fieldSqlList));
        }
        return sql.toString();
    }

    /**
     * 生组织sql
     *
     * @param dynamicProperty 实体属性
     * @param matchOrg        匹配的组织
     * @return 组织的sql
     */
    private String buildOrgFieldSql(DynamicProperty dynamicProperty, JSONArray matchOrg) {
        // Org names are matched exactly against bos_org; names that match no org are ignored.
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "",
                new QFilter("name", "in", matchOrg).toArray());
        // When no names resolve, an empty string is returned, and the caller then applies no org
        // filter.
        if (orgs == null || orgs.length == 0) {
            return "";
        }
        StringBuilder fieldSql = new StringBuilder();

        // Primary keys are used as unquoted numeric text.
        List<String> orgIds = Arrays.stream(orgs).map(org -> org.getPkValue().toString()).collect(Collectors.toList());

        // The inner join yields "1,2", which the outer join uses as the separator between "(" and
        // ")", so the result is "forg in (1,2)".
        fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", orgIds), "(", ")"));
        return fieldSql.toString();
    }

    /**
     * 生无固定值字段sql
     *
     * @param dynamicProperty 实体属性
     * @param gptFieldValues  条件字段名称
     * @param dataTable       数据表
     * @return 无固定值字段sql
     */
    private String buildNoFixFieldSql(DynamicProperty dynamicProperty,
                                      JSONArray gptFieldValues,
                                      DynamicObject dataTable) {
        // Turns the model's chosen values into an "alias in (...)" condition. The value form
        // depends on the property type, and an empty string means no condition.
        StringBuilder fieldSql = new StringBuilder();
        // With no values for this field, no condition is added.
        if (gptFieldValues == null || gptFieldValues.isEmpty()) {
            return fieldSql.toString();
        }
        // Boolean values must equal one of the BooleanEnum names exactly; values that match
        // neither are dropped.
        if (dynamicProperty instanceof BooleanProp) {
            List<String> fieldValueList = new ArrayList<>(10);
            for (Object fieldValue : gptFieldValues) {
                // Each recognized name is replaced by its quoted code, which is the value stored
                // in the column.
                if (fieldValue.equals(BooleanEnum.TRUE.getName())) {
                    fieldValueList.add(String.join(BooleanEnum.TRUE.getCode(), "'", "'"));
                } else if (fieldValue.equals(BooleanEnum.FALSE.getName())) {
                    fieldValueList.add(String.join(BooleanEnum.FALSE.getCode(), "'", "'"));
                }
            }
            if (!fieldValueList.isEmpty()) {
                // If no value was recognized, the fragment stays empty and the field is not
                // filtered.
                fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", fieldValueList), "(", ")"));
            }
        } else if (dynamicProperty instanceof ComboProp) {
            // Combo values are display names; each is mapped to its stored item value, and names
            // with no match are dropped.
            ComboProp comboProp = (ComboProp) dynamicProperty;
            List<String> fieldValueList = new ArrayList<>(10);
            for (Object fieldValue : gptFieldValues) {
                // findAny returns an arbitrary item when two items share a display name.
                Optional<ValueMapItem> optionalValueMapItem = comboProp.getComboItems().stream().filter(
                        item -> StringUtils.equals(item.getName().getLocaleValue(), fieldValue.toString())).findAny();
                optionalValueMapItem.ifPresent(valueMapItem -> fieldValueList.add(String.join(valueMapItem.getValue(), "'", "'")));
            }
            if (!fieldValueList.isEmpty()) {
                fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", fieldValueList), "(", ")"));
            }
        } else if (dynamicProperty instanceof BasedataProp) {
            // Base-data values are names that are resolved to record ids, either through the
            // plugin or by a direct load, depending on the data source.
            String baseDataFormId = ((BasedataProp) dynamicProperty).getBaseEntityId();
            String dataSource = dataTable.getString("datasource");
            String className = dataTable.getString("retrievalplugin");
            String reportNumber = dataTable.getString("number");
            // The JSON values are copied into a String array for the full-text filter.
            String[] gptFieldArray = new String[gptFieldValues.size()];
            for (int index = 0; index < gptFieldValues.size(); index++) {
                gptFieldArray[index] = gptFieldValues.getString(index);
            }
            // A full-text "like" filter on name, so "East" can also match records whose names only
            // contain that text.
            QFilter[] nameFilter = QFilter.ftlike(gptFieldArray, new String[]{"name"}).toArray();
            List<String> baseDataIds = null;
            // Interface tables ask the plugin for ids with the table number, the property name,
            // the name filter and a null fourth argument.
            if (StringUtils.equals(DatasourceEnum.INTERFACE.getValue(), dataSource)) {
                Object[] args = new Object[]{reportNumber, dynamicProperty.getName(), nameFilter,  null};
                logger.info("buildNoFixFieldSql,getBaseDataId,request,className:{},args:{}",className,args);
                List<Object> baseDataIdList = (List<Object>) InvokePluginHelper.invokePlugin(className, "getBaseDataId", args);
                logger.info("buildNoFixFieldSql,getBaseDataId,response,className:{},args:{},baseDataIdList:{}",className,args,baseDataIdList);
                if (baseDataIdList != null && !baseDataIdList.isEmpty()) {
                    baseDataIds = baseDataIdList.stream().map(String::valueOf).collect(Collectors.toList());
                }
            } else {
                // Table sources load the matching records and keep their primary keys.
                DynamicObject[] baseDatas = BusinessDataServiceHelper.load(baseDataFormId, "", nameFilter);
                if (baseDatas.length > 0) {
                    baseDataIds = Arrays.stream(baseDatas).map(baseData -> baseData.getPkValue().toString()).collect(Collectors.toList());
                }
            }

            // Ids are written unquoted; if no name resolves, the field adds no condition.
            if (baseDataIds != null && !baseDataIds.isEmpty()) {
                fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", baseDataIds), "(", ")"));
            }
        } else {
            // All other types compare the column with quoted literal text.
            List<String> fieldValueList = new ArrayList<>(10);
            for (Object fieldValue : gptFieldValues) {
                // 转义单引号，防止拼接sql被注入
                fieldValueList.add(String.join(fieldValue.toString().replace("'", "''"), "'", "'"));
            }
            // A value such as O'Brien is written as 'O''Brien', so the list reads "alias in
            // ('O''Brien')".
            fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", fieldValueList), "(", ")"));
        }
        return fieldSql.toString();
    }

    /**
     * 生固定值字段sql
     *
     * @param dynamicProperty 实体属性
     * @param fixedValue      固定值
     * @param dataTable       数据表
     * @return 固定值字段sql
     */
    private String buildFixFieldSql(DynamicProperty dynamicProperty,
                                    String fixedValue,
                                    DynamicObject dataTable) {
        // Turns a configured fixed value into an "alias in (...)" condition; entries are separated
        // by semicolons.
        StringBuilder fieldSql = new StringBuilder();
        // "A;B" splits into ["A","B"]; an empty segment such as the one in "A;;B" stays in the
        // list as ''.
        String[] fixes = fixedValue.split(";");
        // For base-data fields, the fixed entries are record numbers that are resolved to ids.
        if (dynamicProperty instanceof BasedataProp) {
            String baseDataFormId = ((BasedataProp) dynamicProperty).getBaseEntityId();
            String dataSource = dataTable.getString("datasource");
            List<String> baseDataIds = null;
            if (StringUtils.equals(DatasourceEnum.INTERFACE.getValue(), dataSource)) {
                // 接口方式以number作为筛选条件
                String className = dataTable.getString("retrievalplugin");
                // The plugin gets a number filter rather than a name filter, matching the comment
                // above.
                String reportNumber = dataTable.getString("number");
                QFilter[] qFilters = new QFilter [] {
                        new QFilter("number", "in", fixes)
                };
                // The arguments have the same shape as in buildNoFixFieldSql: table number,
                // property name, filters and null.
                Object[] args = new Object[]{reportNumber,dynamicProperty.getName(),qFilters,  null};
                logger.info("buildFixFieldSql,getBaseDataId,request,className:{},args:{}",className,args);
                List<Object> baseDataIdList = (List<Object>) InvokePluginHelper.invokePlugin(className, "getBaseDataId", args);
                logger.info("buildFixFieldSql,getBaseDataId,response,className:{},args:{},baseDataIdList:{}",className,args,baseDataIdList);
                if (baseDataIdList != null && !baseDataIdList.isEmpty()) {
                    baseDataIds = baseDataIdList.stream().map(String::valueOf).collect(Collectors.toList());
                }
            } else {
                // Table sources load records whose number is among the fixed entries and keep
                // their primary keys.
                DynamicObject[] baseDatas = BusinessDataServiceHelper.load(baseDataFormId, "",
                        new QFilter("number", "in", fixes).toArray());
                if (baseDatas.length > 0) {
                    baseDataIds = Arrays.stream(baseDatas).map(baseData -> baseData.getPkValue().toString()).collect(Collectors.toList());
                }
            }
            // When no number resolves, the fragment stays empty and the field is not filtered.
            if (baseDataIds != null && !baseDataIds.isEmpty()) {
                fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", baseDataIds), "(", ")"));
            }
        } else {
            // Other types quote each entry as written; quotes inside an entry are not doubled on
            // this path.
            List<String> sqlFixValue = new ArrayList<>(fixes.length);
            for (String fix : fixes) {
                sqlFixValue.add(String.join(fix, "'", "'"));
            }
            // "A;B" becomes "alias in ('A','B')", built with the same nested join trick as the
            // other builders.
            fieldSql.append(dynamicProperty.getAlias()).append(" in ").append(String.join(String.join(",", sqlFixValue), "(", ")"));
        }
        return fieldSql.toString();
    }

}
