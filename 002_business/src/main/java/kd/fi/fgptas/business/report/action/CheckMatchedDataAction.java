/*
 * Checks the model's matched results passed in from an earlier step, then asks the report
 * generation service to create a blank document from the chosen template. The results text is
 * parsed into a nested map of entity key to field key to a list of values. checkDataIntegrity
 * walks that map and gathers the fields whose first value is empty, and buildLackFieldErrorMsg
 * turns them into display names. Each return path puts a "msg" into the result map. On success the
 * map also holds wordId, the revalidated results and the document url.
 */
package kd.fi.fgptas.business.report.action;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.constant.ReportActionConstant;
import kd.fi.fgptas.business.report.helper.ReportGPTAction;
import kd.fi.fgptas.business.report.helper.ReportGPTActionDataHelper;

public class CheckMatchedDataAction implements IGPTAction, ReportActionConstant {

    private static final Log LOGGER = LogFactory.getLog(CheckMatchedDataAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        Map<String, String> returnParams = new HashMap<>(8);

        //上一步传入的错误消息
        String ignoreNowTaskInstruct = params.get("msg");
        //调用GPT后返回的整体结果
        String matchedResultStr = params.get("matchedResults");

        // A message from the earlier step is forwarded unchanged, so no parsing, checking or
        // document creation happens.
        if (!ReportGPTActionDataHelper.isNullParams(ignoreNowTaskInstruct)) {
            returnParams.put("msg", ignoreNowTaskInstruct);
            return returnParams;
        }

        if (ReportGPTActionDataHelper.isNullParams(matchedResultStr)) {
            returnParams.put("msg", ResManager.loadKDString("提示语给到匹配结果为空，请联系管理员。",
                    "CheckMatchedDataAction_3", "fi-fgptas-business"));
            return returnParams;
        }

        //格式化GPT返回结果
        Map<String, Map<String, List<String>>> matchedResults;
        try {
            // The raw text is normalised by standardJsonString before parsing. A failure in either
            // call ends with the generic format message and the raw text in the log.
            String jsonString = ReportGPTActionDataHelper.standardJsonString(matchedResultStr);
            //GPT返回的json格式转成对应的Map格式
            matchedResults = SerializationUtils.fromJsonString(jsonString, Map.class);
        } catch (Exception ex) {
            LOGGER.error(String.format("convert GPT matched results to map format error.matched results is:%s",
                    matchedResultStr), ex);

            returnParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                    "CheckMatchedDataAction_0", "fi-fgptas-business"));
            return returnParams;
        }

        //校验返回结果是否正确完整
        if (!checkDataIntegrity(matchedResults, returnParams)) {
            return returnParams;
        }

        //调用报告生成创建空白文档
        Map<String, String> blank;

        try {
            Map<String, String> inputData = new HashMap<>();
            // The keys "org" and "modelid" are what the BLANK call is given. They are filled from
            // the orgId and templateId that CheckPermAndMatchTempAction puts in its result.
            inputData.put("org", params.get("orgId"));
            inputData.put("modelid", params.get("templateId"));

            //调用报告生成服务
            ReportGPTAction reportGPTAction = new ReportGPTAction();
            blank = reportGPTAction.invokeAction("BLANK", inputData);
        } catch (Exception exception) {
            LOGGER.error("call Report Generate Service create blank document error.", exception);
            returnParams.put("msg", ResManager.loadKDString("调用报告生成服务失败，请联系管理员。",
                    "CheckMatchedDataAction_4", "fi-fgptas-business"));
            return returnParams;
        }

        // The service reports its own failures through "errorMessage". That text is returned to
        // the user as the message.
        String reportErrorMsg = blank.get("errorMessage");
        if (!StringUtils.isEmpty(reportErrorMsg)) {
            returnParams.put("msg", reportErrorMsg);
            return returnParams;
        }

        //报告模板生成的word文件id
        returnParams.put("wordId", blank.get("wordId"));
        //存放校验符合要求的GPT返回结果
        returnParams.put("checkedResults", JSONObject.toJSONString(matchedResults));

        //报告模板生成的word文件地址
        String wordUrl = blank.get("url");
        String msg = ResManager.loadKDString("报告生成中，请稍等",
                "CheckMatchedDataAction_1", "fi-fgptas-business");
        returnParams.put("msg", msg);
        returnParams.put("url", wordUrl);

        return returnParams;
    }

    /**
     * 校验GPT返回格式是否正确，及具体的数据结果是否在系统配置中
     *
     * @param data         GPT返回的整体结果
     * @param outputParams 输出结果
     * @return 校验通过返回true.校验出错，则返回false，并设置错误消息。
     */
    private boolean checkDataIntegrity(Map<String, Map<String, List<String>>> data, Map<String, String> outputParams) {

        // Missing fields are grouped by entity key. Each entity is then queried once for all its
        // fields.
        Map<String, Set<String>> lackFields = new HashMap<>(8);
        try {
            // A null or blank entity key or field key fails the whole check at once. Empty values
            // are only collected, so every lacking field can be reported together.
            for (Map.Entry<String, Map<String, List<String>>> table : data.entrySet()) {
                String entityNumber = table.getKey();
                if (ReportGPTActionDataHelper.isNullParams(entityNumber)) {
                    outputParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                            "CheckMatchedDataAction_0", "fi-fgptas-business"));
                    LOGGER.info(String.format("the GPT matched results json lack data," +
                            "some table key is null.matched results is:%s", data));
                    return false;
                }

                for (Map.Entry<String, List<String>> field : table.getValue().entrySet()) {
                    String fieldName = field.getKey();
                    if (ReportGPTActionDataHelper.isNullParams(fieldName)) {
                        outputParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                                "CheckMatchedDataAction_0", "fi-fgptas-business"));
                        LOGGER.info(String.format("the GPT matched results json lack data," +
                                "some field key is null.matched results is:%s", data));
                        return false;
                    }

                    List<String> fieldValue = field.getValue();
                    // A field lacks data when its list is null or empty, or when isNullParams
                    // accepts its first element. Only index 0 is checked. For example, ["", "x"]
                    // is lacking, while ["x", ""] passes.
                    if (fieldValue == null || fieldValue.size() < 1
                            || ReportGPTActionDataHelper.isNullParams(fieldValue.get(0))) {
                        lackFields.computeIfAbsent(entityNumber, v -> new HashSet<>(4)).add(fieldName);
                    }
                }
            }
        } catch (ClassCastException castException) {
            outputParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                    "CheckMatchedDataAction_0", "fi-fgptas-business"));
            LOGGER.error(String.format("the GPT matched results json convert map format error." +
                    "matched results is:%s", data), castException);
            return false;
        } catch (Exception exception) {
            outputParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                    "CheckMatchedDataAction_0", "fi-fgptas-business"));
            LOGGER.error(String.format("check the GPT matched results occurred error." +
                    "matched results is:%s", data), exception);
            return false;
        }

        if (lackFields.isEmpty()) {
            return true;
        }

        // A null result means no mapping row matched the missing keys. In that case the generic
        // format message is used instead of a list of names.
        String errorMsg = buildLackFieldErrorMsg(lackFields);
        if (errorMsg == null) {
            outputParams.put("msg", ResManager.loadKDString("模型输出整体数据要求的格式有误，请联系管理员。",
                    "CheckMatchedDataAction_0", "fi-fgptas-business"));
            LOGGER.info(String.format("the GPT matched results json contain error data," +
                    "some table or field key not in config.matched results is:%s", data));
        } else {
            outputParams.put("msg", errorMsg);
        }

        return false;
    }

    /**
     * 构建缺少值的字段中文名
     *
     * @param lackFields 缺少值的实体和字段key
     * @return 返回缺少值的字段中文名组成的消息，缺少字段系统无法识别时则返回null
     */
    private String buildLackFieldErrorMsg(Map<String, Set<String>> lackFields) {

        // 按实体分别匹配其缺少值的字段
        QFilter filter = null;
        // The filter is an OR of one clause per entity. For example, {A:{f1,f2}, B:{f3}} becomes
        // (entity=A and fieldnumber in [f1,f2]) or (entity=B and fieldnumber in [f3]). The caller
        // only comes here with a non-empty map, so filter is set before it is used.
        for (Map.Entry<String, Set<String>> lack : lackFields.entrySet()) {
            QFilter tableFilter = new QFilter("entryentity.entity", "=", lack.getKey()).and(new QFilter("entryentity.fieldnumber", "in", lack.getValue()));
            filter = filter == null ? tableFilter : filter.or(tableFilter);
        }
        DynamicObjectCollection nameCol = QueryServiceHelper.query(
                "fgptas_tablecol_mapping", "name", filter.toArray());
        if (!ObjectUtils.isEmpty(nameCol)) {
            // The names go into a set, so a display name shared by several fields appears once.
            // Their join order is not fixed.
            Set<String> names = nameCol.stream()
                    .map(n -> n.getString("name"))
                    .collect(Collectors.toSet());
            return String.format(ResManager.loadKDString("生成该报告缺少必要消息：%s。",
                    "CheckMatchedDataAction_2", "fi-fgptas-business"), String.join("、", names));
        }

        return null;
    }

}
