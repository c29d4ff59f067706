/*
 * Sends prompt input to the GaiPromptService of the "ai"/"gai" service, either asynchronously with
 * a callback descriptor or synchronously, and records every call as a row in fgptas_report_gptlog.
 * On the async path the row is saved with the returned task id and a Running or Fail status.
 * update later matches the callback payload to that row by task id, stores the payload in
 * reportlog_tag and sets Success or Fail. getResult reads reportlog_tag back and treats an empty
 * value as a task still running. The sync paths write the full result and the final status in one
 * save, and every public entry first resolves the prompt by its number.
 */
package kd.fi.fgptas.business.report.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.common.enums.ReportStatusEnum;

/**
 * aync调用GPT生成 结果回调接口
 */
public class ReportGptService {
    /**
     * ERR_MSG is the key of the error text in a service reply; the two codes are service error
     * codes that the private sync call turns into exceptions.
     */
    private static final Log logger = LogFactory.getLog(ReportGptService.class);
    private static final String ERR_MSG = "errMsg";
    private static final String ERR_PRICACY = "ai.gai.50004";
    private static final String ERR_SERVICE = "ai.gai.50003";

    /**
     * 非流式 GPT调用
     */
    public static JSONObject invokeAyncService(Long worId, String docId, String promptNumber, String input) {

        // Delegates to the full overload with streaming turned off.
        return invokeAyncService(worId, docId, promptNumber, input, false);
    }

    /**
     * GPT调用
     */
    public static JSONObject invokeAyncService(Long worId, String docId, String promptNumber, String input, boolean stream) {

        // Throws KDBizException when no gai_prompt row has this number, so nothing is logged for
        // an unknown prompt.
        DynamicObject prompt = getPrompt(promptNumber, "Report promptNumber not exists promptNumber:");
        // Always empty here; it is passed to the service and also recorded in the input JSON of
        // the log row.
        Map<String, String> variableMap = new HashMap<>(2);
        String gpttaskid = "";
        String errCode = "";
        // Running is kept only when the reply has a non-empty task id and errCode "0"; otherwise
        // the row is saved as Fail.
        int gptstatus = ReportStatusEnum.Running.getNumber();
        JSONObject inputJson = new JSONObject();
        // Resolves to the private overload, which also sends the callback descriptor.
        JSONObject result = invokeAyncService(prompt.getLong("id"), input, variableMap, stream);
        if (result != null) {
            inputJson.put("input", input);
            inputJson.put("variableMap", variableMap);
            inputJson.put("aync", result);
            JSONObject data = result.getJSONObject("data");
            // The async reply carries the id under "task_id", while the sync reply and the
            // callback payload use "taskId".
            gpttaskid = (data != null ? data.getString("task_id") : "");
            // errCode is compared as a string, so a numeric 0 in the reply still matches "0" after
            // toString.
            errCode = result.get("errCode").toString();
        } else {
            // A null reply is replaced by an empty object so gptLogId can still be added. The task
            // id stays empty, so the row is saved as Fail.
            result = new JSONObject();
        }

        // Example: task_id "t1" with errCode "0" stays Running; task_id "t1" with errCode "1", or
        // no task_id, becomes Fail.
        if (StringUtils.isEmpty(gpttaskid) || !"0".equals(errCode))
            gptstatus = ReportStatusEnum.Fail.getNumber();
        // The remark is filled only for a failed call whose reply contains an errMsg.
        boolean isError = ReportStatusEnum.Fail.getNumber() == gptstatus && null != result && null != result.get(ERR_MSG);
        String remark = isError ? result.get(ERR_MSG).toString() : "";
        //写入日志表
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        // The id is generated before the save so that log.getString("id") can return it to the
        // caller afterwards.
        log.set("id", DBServiceHelper.genGlobalLongId());
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        log.set("docid", docId);
        log.set("word", worId);
        log.set("sequence", 1);
        log.set("remark", remark);
        log.set("gptnumber", promptNumber);
        log.set("gpttaskid", gpttaskid);
        log.set("gptstatus", gptstatus);
        log.set("gptinputjson", inputJson.toJSONString());
        // An empty reportlog_tag marks the task as unfinished; getResult reports "task is running"
        // until update writes the callback payload here.
        log.set("reportlog_tag", "");
        SaveServiceHelper.save(new DynamicObject[]{log});
        // The new log row's id is returned to the caller under gptLogId.
        if (StringUtils.isNotEmpty(log.getString("id")))
            result.put("gptLogId", log.getString("id"));
        else result.put("gptLogId", "");
        return result;
    }

    /**
     * 获取PROMPT对象
     *
     * @param promptNumber GPT业务
     * @param logPrefix    提示语开头
     */
    private static DynamicObject getPrompt(String promptNumber, String logPrefix) {
        // Reads only id, number and name of the first prompt whose number matches.
        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt",
                "id,number,name", new QFilter("number", "=", promptNumber).toArray());
        if (prompt == null) {
            logger.error(logPrefix + promptNumber);
            throw new KDBizException("PromptNumber:" + promptNumber + " not exists!");
        }
        return prompt;
    }

    /**
     * aync调用GPT服务
     */
    private static JSONObject invokeAyncService(Long promptId, String input, Map<String, String> variableMap, boolean stream) {
        // A null map is replaced so the service always receives a map.
        if (variableMap == null)
            variableMap = new HashMap<>(2);
        // Names the cloud, app, service and method that the AI service is given for its callback
        // when the async task ends.
        Map<String, String> callBackInfo = new HashMap<>(2);
        callBackInfo.put("cloudId", "fi");
        callBackInfo.put("appId", "fatvs");
        callBackInfo.put("serviceName", "IFatvsGptPromptCallBackService");
        callBackInfo.put("methodName", "notify");
        // The argument order is callback info, stream flag, prompt id, input, variables.
        Object result = DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", 
                "asyncCall", new Object[]{callBackInfo, stream, promptId, input, variableMap});
        logger.info("GaiPromptService return :" + result);
        // The reply is serialised and parsed again, so whatever object the dispatch returns is
        // turned into a JSONObject.
        return JSON.parseObject(JSON.toJSONString(result));
    }

    /**
     * 结果回调
     */
    public static boolean update(Object response) {
        // A null callback payload is rejected without touching the log table.
        if (response == null)
            return false;
        String jonsStr = "";
        // A string is parsed as given; any other object is serialised to JSON first.
        if (response instanceof String)
            jonsStr = response.toString();
        else jonsStr = JSON.toJSONString(response);
        JSONObject jsonObject = new JSONObject();
        try {
            // If the payload does not parse as a JSON object, it is parsed as an array and its
            // first element is used. An empty array leaves an empty object, which then fails the
            // data check below.
            jsonObject = JSON.parseObject(jonsStr);
        } catch (Exception ex) {
            JSONArray array = JSONArray.parseArray(response.toString());
            if (array.size() > 0) {
                jsonObject = array.getJSONObject(0);
            }
        }
        // Without a "data" object there is no task id to match, so the callback is refused.
        if (jsonObject.getJSONObject("data") == null) {
            logger.error("AiWord data not exist:" + jonsStr);
            return false;
        }
        // The callback payload names the task under "taskId".
        String taskId = jsonObject.getJSONObject("data").getString("taskId");
        DynamicObject find = QueryServiceHelper.queryOne("fgptas_report_gptlog",
                "id", new QFilter("gpttaskid", "=", taskId).toArray());
        // When no log row has this task id, a fallback lookup is tried, but only when the id is
        // empty.
        if (find == null) {
            boolean isFail = true;
            // With no task id, the current user's newest log row that has a task id is taken. It
            // is accepted only if it is still Running.
            if (StringUtils.isEmpty(taskId)) {
                // 当前用户等待回调（有任务标识）的最新日志
                DynamicObjectCollection list = QueryServiceHelper.query("fgptas_report_gptlog",
                        "id,gptstatus,gpttaskid", new QFilter[]{new QFilter("creator", "=", RequestContext.get().getCurrUserId()),
                                new QFilter("gpttaskid", "!=", "")}, "createtime desc", 1);
                // The query is ordered by createtime descending and limited to one row, so at most
                // the newest row is examined.
                if (list.size() > 0) {
                    find = list.get(0);
                    if (ReportStatusEnum.Running.getNumber() == find.getInt("gptstatus")) {
                        isFail = false;
                        taskId = find.getString("gpttaskid");
                    }
                }
            }
            // Example: taskId "abc" with no matching row returns false; an empty taskId whose
            // newest row is already Success also returns false.
            if (isFail) {
                logger.error("AiWord taskId not exist taskId:" + taskId);
                return false;
            }
        }
        // errCode "0" in the callback gives Success; any other value or a missing code gives Fail.
        int gptstatus = ReportStatusEnum.Fail.getNumber();
        if ("0".equals(jsonObject.getString("errCode"))) {
            gptstatus = ReportStatusEnum.Success.getNumber();
        }
        // The row is loaded again as a full data object, because the query result above only
        // carries the selected fields, and it is then updated and saved.
        DynamicObject log = BusinessDataServiceHelper.loadSingle(find.getLong("id"), "fgptas_report_gptlog");
        if (log != null) {
            log.set("reportlog_tag", jsonObject.toJSONString());
            log.set("gptstatus", gptstatus);
            log.set("modifytime", TimeServiceHelper.now());
            SaveServiceHelper.save(new DynamicObject[]{log});
        }
        // Returns true once a row was matched, even if loadSingle found nothing to update.
        return true;
    }

    /**
     * 获取任务结果
     */
    public static String getResult(String taskId) {
        // An empty task id is rejected before any query.
        if (StringUtils.isEmpty(taskId))
            throw new KDBizException("taskId is empty!");
        DynamicObject find = QueryServiceHelper.queryOne("fgptas_report_gptlog",
                "id,gptstatus,reportlog_tag", new QFilter("gpttaskid", "=", taskId).toArray());
        if (find == null) {
            throw new KDBizException("taskId not exist taskid:" + taskId);
        }
        String result = find.getString("reportlog_tag");
        // An empty reportlog_tag means no result has been stored yet; sync calls store their full
        // result at once, so their rows return immediately.
        if (StringUtils.isEmpty(result))
            throw new KDBizException("task is running!");
        return result;
    }

    /**
     * 同步GPT调用
     */
    public static JSONObject invokeSyncService(Long worId, String docId, String promptNumber, String input) {

        // Same flow as the async entry, but the service answers in the same call and no Running
        // state is ever saved.
        DynamicObject prompt = getPrompt(promptNumber, "AI promptNumber not exists promptNumber:");
        Map<String, String> variableMap = new HashMap<>(2);
        String gpttaskid = "";
        String errCode = "";
        int gptstatus = ReportStatusEnum.Running.getNumber();
        JSONObject inputJson = new JSONObject();
        // The private call throws for the two service error codes before any log row is written.
        JSONObject result = invokeSyncService(prompt.getLong("id"), input, variableMap);
        if (null != result.getJSONObject("data")) {
            inputJson.put("input", input);
            inputJson.put("variableMap", variableMap);
            JSONObject data = result.getJSONObject("data");
            if (data != null) {
                gpttaskid = data.getString("taskId");
            }
            // errCode is read as a string, as on the async path.
            errCode = result.get("errCode").toString();
        } else {
            result = new JSONObject();
        }

        // Example: taskId "t9" with errCode "0" gives Success; an empty taskId or errCode "1"
        // gives Fail.
        if (!StringUtils.isEmpty(gpttaskid) && "0".equals(errCode))
            gptstatus = ReportStatusEnum.Success.getNumber();
        else gptstatus = ReportStatusEnum.Fail.getNumber();
        //写入日志表
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        log.set("id", DBServiceHelper.genGlobalLongId());
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        log.set("docid", docId);
        log.set("word", worId);
        log.set("sequence", 1);
        log.set("remark", 
                ReportStatusEnum.Fail.getNumber() == gptstatus && result.get(ERR_MSG) != null ? result.get(ERR_MSG).toString() : "");
        log.set("gptnumber", promptNumber);
        log.set("gpttaskid", gpttaskid);
        log.set("gptstatus", gptstatus);
        log.set("gptinputjson", inputJson.toJSONString());
        // The whole reply is stored in reportlog_tag, so getResult can return it for this task id
        // straight away.
        log.set("reportlog_tag", result.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{log});
        // Both the log id and the final status are handed back to the caller in the reply object.
        result.put("gptLogId", log.getString("id"));
        result.put("gptStatus", gptstatus);
        return result;
    }

    /**
     * 同步GPT调用
     */
    public static JSONObject invokeSyncService(Long worId, String docId, String promptNumber, String input, Map<String, String> variableMap) {

        // Like the four-argument sync entry, but it uses the caller's variables. The map is read
        // with containsKey when data comes back, so it must not be null then.
        DynamicObject prompt = getPrompt(promptNumber, "AI promptNumber not exists promptNumber:");
        String gpttaskid = "";
        String errCode = "";
        int gptstatus = ReportStatusEnum.Running.getNumber();
        JSONObject inputJson = new JSONObject();
        JSONObject result = invokeSyncService(prompt.getLong("id"), input, variableMap);
        if (null != result.getJSONObject("data")) {
            inputJson.put("input", input);
            // Variables are left out of the logged input when the map has a DATA1 key.
            if (!variableMap.containsKey("DATA1")) {
                inputJson.put("variableMap", variableMap);
            }
            JSONObject data = result.getJSONObject("data");
            if (data != null) {
                gpttaskid = data.getString("taskId");
            }
            errCode = result.get("errCode").toString();
        } else {
            result = new JSONObject();
        }

        if (!StringUtils.isEmpty(gpttaskid) && "0".equals(errCode))
            gptstatus = ReportStatusEnum.Success.getNumber();
        else gptstatus = ReportStatusEnum.Fail.getNumber();
        //写入日志表
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fgptas_report_gptlog");
        log.set("id", DBServiceHelper.genGlobalLongId());
        log.set("modifier", RequestContext.get().getCurrUserId());
        log.set("modifytime", TimeServiceHelper.now());
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("createtime", TimeServiceHelper.now());
        log.set("docid", docId);
        log.set("word", worId);
        log.set("sequence", 1);
        log.set("remark", 
                ReportStatusEnum.Fail.getNumber() == gptstatus && result.get(ERR_MSG) != null ? result.get(ERR_MSG).toString() : "");
        log.set("gptnumber", promptNumber);
        log.set("gpttaskid", gpttaskid);
        log.set("gptstatus", gptstatus);
        // The stored input has surrounding space trimmed and escaped quotes unescaped. Example:
        // input {"a":1} serialises as "{\"a\":1}" inside the JSON and is stored as "{"a":1}".
        String inputString = inputJson.toJSONString().trim().replace("\\\"", "\"");
        log.set("gptinputjson", inputString);
        log.set("reportlog_tag", result.toJSONString());
        SaveServiceHelper.save(new DynamicObject[]{log});
        result.put("gptLogId", log.getString("id"));
        result.put("gptStatus", gptstatus);
        return result;
    }

    /**
     * 同步调用GPT服务
     */
    private static JSONObject invokeSyncService(Long promptId, String input, Map<String, String> variableMap) {

        // A null map is replaced so the service always receives one.
        if (variableMap == null)
            variableMap = new HashMap<>(2);
        Object[] params = new Object[]{
                promptId, input, variableMap
        };
        // Unlike the async call, no callback descriptor is sent; the arguments are prompt id,
        // input and variables.
        Object returnData = DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCall", params);
        JSONObject result = JSON.parseObject(JSON.toJSONString(returnData));
        // Only ERR_PRICACY and ERR_SERVICE are raised as KDBizException, with the code as the
        // message. Other codes are returned for the caller to judge.
        String errCode = result.get("errCode").toString();
        switch (errCode) {
            case ERR_PRICACY:
                throw new KDBizException(ERR_PRICACY);
            case ERR_SERVICE:
                throw new KDBizException(ERR_SERVICE);
        }
        return result;
    }
}
