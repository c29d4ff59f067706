/*
 * Resolves the organisation and report type named in the model output, checks that the user may
 * produce that report for the organisation, and picks a report template. It then adds the
 * template's global field settings. The steps share one result map and run in a fixed order. Each
 * later step parses the orgId, reportTypeId or templateId that an earlier step stored, so the
 * order cannot change. The first three steps stop the chain by returning false after putting a
 * "msg".
 */
package kd.fi.fgptas.business.report.action;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.constant.ReportActionConstant;
import kd.fi.fgptas.business.report.helper.ReportGPTActionDataHelper;

/**
 * 权限验证和报告模板
 */
public class CheckPermAndMatchTempAction implements IGPTAction, ReportActionConstant {

    private static final Log LOGGER = LogFactory.getLog(CheckPermAndMatchTempAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        Map<String, String> returnParams = new HashMap<>(8);

        if (!dataIntegrityVerify(params, returnParams)) {
            return returnParams;
        }

        if (!productReportPermissionVerify(returnParams)) {
            return returnParams;
        }

        if (!matchReportTemplate(returnParams)) {
            return returnParams;
        }

        otherGlobalFieldsValues(returnParams);
        return returnParams;
    }

    /**
     * 校验数据的完整性
     *
     * @param inputParams  输入参数
     * @param outputParams 输出参数
     * @return 完整返回true，不完整返回false并设置返回的错误消息。
     */
    private boolean dataIntegrityVerify(Map<String, String> inputParams, Map<String, String> outputParams) {

        // Both inputs are JSON text from the model, such as {"org":"X"} or {"reportType":["Y"]}. A
        // name is read from the entry whose key matches the parameter name.
        String orgStr = inputParams.get("org");
        String typeStr = inputParams.get("reportType");
        String orgName;
        String typeName;
        try {
            orgName = extractValueNameByJson(orgStr, "org");
            typeName = extractValueNameByJson(typeStr, "reportType");
        } catch (Exception ex) {
            LOGGER.info(String.format("the input params cannot convert JsonObject.params is:%s",
                    orgStr + "、" + typeStr));
            outputParams.put("msg",
                    ResManager.loadKDString("模型给到的组织和报告类型数据格式不正确，请联系管理员。",
                            "CheckPermAndMatchTempAction_5", "fi-fgptas-business"));
            return false;
        }

        // A blank name skips the lookup and is treated the same as a name that matched nothing.
        DynamicObject org = StringUtils.isNotEmpty(orgName) ? ReportGPTActionDataHelper.getOrgByName(orgName) : null;
        DynamicObject reportType = StringUtils.isNotEmpty(typeName) ? ReportGPTActionDataHelper.getReportTypeByName(typeName) : null;

        // Each of the three failure branches names the part that was found and leaves XX for the
        // missing part, so the user can see which input to fix.
        if (org == null && reportType == null) {
            outputParams.put("msg", ResManager.loadKDString("请完整并正确输入XX组织XX报告。",
                    "CheckPermAndMatchTempAction_0", "fi-fgptas-business"));
            return false;
        } else if (org == null) {
            outputParams.put("msg", String.format(ResManager.loadKDString("请完整并正确输入XX组织%s报告。",
                    "CheckPermAndMatchTempAction_1", "fi-fgptas-business"), reportType.getString("name")));
            return false;
        } else if (reportType == null) {
            outputParams.put("msg", String.format(ResManager.loadKDString("请完整并正确输入%s组织XX报告。",
                    "CheckPermAndMatchTempAction_2", "fi-fgptas-business"), org.getString("name")));
            return false;
        } else {
            outputParams.put("orgId", org.getString("id"));
            outputParams.put("reportTypeId", reportType.getString("id"));
            return true;
        }

    }

    /**
     * 校验是否有权限生成报告
     *
     * @param outputParams 输出参数
     * @return 校验通过返回true，否则返回false并设置错误消息。
     */
    private boolean productReportPermissionVerify(Map<String, String> outputParams) {

        // This relies on dataIntegrityVerify having stored both ids. Calling it first would fail
        // in parseLong.
        long orgId = Long.parseLong(outputParams.get("orgId"));
        long reportTypeId = Long.parseLong(outputParams.get("reportTypeId"));

        QFilter dataRuleFilter = ReportGPTActionDataHelper.getReportDataRuleForBdProp(Collections.singletonList(orgId));
        // A null data rule for the organisation is taken as having no permission at all.
        if (dataRuleFilter == null) {
            outputParams.put("msg", String.format(ResManager.loadKDString("您无权生成%1s组织的%2s报告，请联系管理员。",
                    "CheckPermAndMatchTempAction_3", "fi-fgptas-business"),
                    ReportGPTActionDataHelper.getNameById(orgId, "bos_org"),
                    ReportGPTActionDataHelper.getNameById(reportTypeId, "fgptas_report_type")));
            return false;
        }

        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");

        // Report types are looked up under the user's data rule plus the enable "1" and status "C"
        // conditions. Permission is granted only when the requested type id is among them.
        Set<Long> reportTypeIds = ReportGPTActionDataHelper.getReportTypeIds(
                new QFilter[]{dataRuleFilter, enableFilter, statusFilter});

        if (reportTypeIds != null && reportTypeIds.contains(reportTypeId)) {
            return true;
        }

        outputParams.put("msg", String.format(ResManager.loadKDString("您无权生成%1s组织的%2s报告，请联系管理员。",
                        "CheckPermAndMatchTempAction_3", "fi-fgptas-business"),
                ReportGPTActionDataHelper.getNameById(orgId, "bos_org"),
                ReportGPTActionDataHelper.getNameById(reportTypeId, "fgptas_report_type")));

        return false;
    }

    /**
     * 匹配报告模板
     *
     * @param outputParams 输出参数
     * @return 找到返回true，否则返回false并设置错误消息。
     */
    private boolean matchReportTemplate(Map<String, String> outputParams) {

        long orgId = Long.parseLong(outputParams.get("orgId"));
        long reportTypeId = Long.parseLong(outputParams.get("reportTypeId"));

        IBaseDataService baseDataService = ServiceFactory.getService(IBaseDataService.class);
        // The base data filter limits templates to those the organisation may use. The other
        // filters add the enable, status and report type conditions.
        QFilter useOrgFilter = baseDataService.getBaseDataFilter("fgptas_fireport_template", orgId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter typeFilter = new QFilter("reporttype", "=", reportTypeId);

        DynamicObjectCollection query = QueryServiceHelper.query("fgptas_fireport_template",
                "id,ctrlstrategy,createorg",
                new QFilter[]{useOrgFilter, enableFilter, statusFilter, typeFilter});

        if (query == null || query.size() < 1) {
            //未匹配到报告模板，返回
            outputParams.put("msg", String.format(ResManager.loadKDString("未找到%1s组织的%2s报告模板，请联系管理员。",
                            "CheckPermAndMatchTempAction_4", "fi-fgptas-business"),
                    ReportGPTActionDataHelper.getNameById(orgId, "bos_org"),
                    ReportGPTActionDataHelper.getNameById(reportTypeId, "fgptas_report_type")));
            return false;
        }

        //匹配报告模板，优先级：创建组织本身模板 > 其他非全局共享类型的模板 > 其他类型的模板
        //如果在创建组织本身找到多个报告模板，则默认选择第一个
        //如果非本身组织存在多个非全局共享类型模板，则默认选择第一个
        //可能只存在全局共享，则也默认选择第一个
        long templateId;
        // "First" means the first row as the query returns it, since no sort order is given. For
        // example, with rows created by org 7, 9 and 7 and orgId 9, the second row is picked. With
        // no row from org 9, the first row whose ctrlstrategy is not "5" is picked. Otherwise the
        // first row is picked.
        if (query.size() == 1) {
            templateId = query.get(0).getLong("id");
        } else {
            List<DynamicObject> privateTemp = query.stream().filter(r -> orgId == r.getLong("createorg")).collect(Collectors.toList());
            if (privateTemp.size() > 0) {
                templateId = privateTemp.get(0).getLong("id");
            } else {
                List<DynamicObject> notGlobalShare = query.stream().filter(r -> !"5".equals(r.getString("ctrlstrategy")))
                        .collect(Collectors.toList());
                if (notGlobalShare.size() > 0) {
                    templateId = notGlobalShare.get(0).getLong("id");
                } else {
                    templateId = query.get(0).getLong("id");
                }
            }
        }

        LOGGER.info("matchReportTemplate:" + templateId);
        outputParams.put("templateId", String.valueOf(templateId));
        return true;
    }

    /**
     * 设置其他全局配置参数至返回参数中
     *
     * @param outputParams 输出参数
     */
    private void otherGlobalFieldsValues(Map<String, String> outputParams) {
        // This depends on matchReportTemplate having stored templateId.
        long templateId = Long.parseLong(outputParams.get("templateId"));

        Map<String, Map<String, Set<String>>> globalFieldValues;
        try {
            globalFieldValues = ReportGPTActionDataHelper.getReportTempGlobalFieldValue(templateId);
        } catch (Exception e) {
            outputParams.put("msg", e.getMessage());
            return;
        }
        // On null, neither matchKeywords nor matchStructure is added.
        if (globalFieldValues != null) {
            String fieldMatchKeywords = JSONObject.toJSONString(globalFieldValues);
            outputParams.put("matchKeywords", fieldMatchKeywords);

            Map<String, Set<String>> tableStructure = getTableStructure(globalFieldValues);
            String matchStructure = JSONObject.toJSONString(tableStructure);
            outputParams.put("matchStructure", matchStructure);
        }
    }

    /**
     * Returns the first element when the value is a JSON array and the string itself otherwise.
     * For example, {"org":["A","B"]} gives "A" and {"org":"A"} gives "A". Empty text or a missing
     * key gives null.
     */
    private String extractValueNameByJson(String json, String key) {
        String valueName;
        if (StringUtils.isNotEmpty(json)) {
            JSONObject jsonObject = ReportGPTActionDataHelper.handleJsonString(json);

            String valueNameJson = jsonObject.getString(key);
            if (StringUtils.isNotEmpty(valueNameJson)) {
                if (valueNameJson.startsWith("[") && valueNameJson.endsWith("]")) {
                    valueName = jsonObject.getJSONArray(key).getString(0);
                } else {
                    valueName = valueNameJson;
                }
            } else {
                valueName = null;
            }

        } else {
            valueName = null;
        }
        return valueName;
    }

    /**
     * Keeps only entity keys and field keys and drops each field's value set. For example,
     * {T:{f1:{a,b}}} becomes {T:[f1]}. It uses keySet views and makes no copies.
     */
    private Map<String, Set<String>> getTableStructure(Map<String, Map<String, Set<String>>> globalFieldValues) {
        Map<String, Set<String>> structure = new HashMap<>(globalFieldValues.size());
        for (Map.Entry<String, Map<String, Set<String>>> ele : globalFieldValues.entrySet()) {
            String entityNumber = ele.getKey();
            Map<String, Set<String>> value = ele.getValue();
            structure.put(entityNumber, value.keySet());
        }
        return structure;
    }

}
