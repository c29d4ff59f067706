/*
 * Runs report generation requests against a GPT service for the document in curDocId and the word
 * record in curWordId, pausing and checking an abort flag in ReportProcessRedis between steps. The
 * sync overloads make one call, save the JSON result through ReportGptService.update and either
 * return it or throw a KDBizException. The async method submits each input, then polls the
 * fgptas_report_gptlog table by log id until each entry succeeds or fails, resubmitting failed
 * inputs in later rounds. A non-zero abort status for the document ends any of them with a
 * KDBizException.
 */
package kd.fi.fgptas.business.report.helper.process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.helper.ReportGptService;
import kd.fi.fgptas.common.enums.ReportStatusEnum;
import kd.fi.fgptas.common.utils.LongUtil;

public class ReportProcessBase {

    private static final Log logger = LogFactory.getLog(ReportProcessBase.class);

    /**
     * Every invoke method reads this and curWordId, so both must hold the current document before
     * any call.
     */
    protected String curDocId;

    protected Long curWordId;

    protected String invokeSyncService(String gptNumber, String input, Map<String, String> variableMap)
            throws InterruptedException {
        return invokeSyncService(gptNumber, input, variableMap, true);
    }

    /**
     * The loop allows ten passes, but each pass ends in a throw or a break, so the service is
     * called once. Both the success and the failure JSON are saved through update before returning
     * or throwing.
     */
    protected String invokeSyncService(String gptNumber, String input, Map<String, String> variableMap, boolean isThread)
            throws InterruptedException {
        String msg = ResManager.loadKDString("中止分析线程运行!", "ReportProcessBase_0", "fi-fgptas-business");
        int invokeTimes = 1;
        String result = "";
        int maxInvoke = 10;
        while (maxInvoke > 0) {
            maxInvoke--;

            JSONObject invokeResult = ReportGptService.invokeSyncService(curWordId, curDocId, gptNumber, input, variableMap);

            logger.info("aiword invokeSyncService data:" + invokeResult.toJSONString());
            int gptStatus = invokeResult.getIntValue("gptStatus");

            // invokeTimes stays 1, so this always waits 1000 ms before the abort check and the
            // status check.
            Thread.sleep(1000 * invokeTimes);
            // With isThread false, the abort flag is not consulted, so a caller outside the
            // analysis thread runs to completion.
            if (isThread && ReportProcessRedis.getStatus(curDocId) != 0) {
                throw new KDBizException(msg);
            }
            if (ReportStatusEnum.Success.getNumber() != gptStatus) {
                result = JSON.toJSONString(invokeResult);
                ReportGptService.update(result);
                // The service's own errMsg is preferred, and the fixed timeout text is used only
                // when errMsg is null or empty.
                String error = StringUtils.isNotEmpty(invokeResult.getString("errMsg")) ? invokeResult.getString("errMsg") : "微服务接口超时！";
                throw new KDBizException(error);
            }
            result = JSON.toJSONString(invokeResult);
            ReportGptService.update(result);
            break;
        }
        return result;
    }

    protected String invokeSyncService(String gptNumber, String input) throws InterruptedException {
        return invokeSyncService(gptNumber, input, true);
    }

    /**
     * This works the same as the variableMap overload, except that any failure reports only the
     * localized timeout message and ignores errMsg.
     */
    protected String invokeSyncService(String gptNumber, String input, boolean isThread) throws InterruptedException {
        String msg = ResManager.loadKDString("中止分析线程运行!", "ReportProcessBase_0", "fi-fgptas-business");
        int invokeTimes = 1;
        String result = "";
        int maxInvoke = 10;
        while (maxInvoke > 0) {
            maxInvoke--;

            JSONObject invokeResult = ReportGptService.invokeSyncService(curWordId, curDocId, gptNumber, input);

            logger.info("aiword invokeSyncService data:" + invokeResult.toJSONString());
            int gptStatus = invokeResult.getIntValue("gptStatus");

            Thread.sleep(1000 * invokeTimes);
            if (isThread && ReportProcessRedis.getStatus(curDocId) != 0) {
                throw new KDBizException(msg);
            }
            if (ReportStatusEnum.Success.getNumber() != gptStatus) {
                result = JSON.toJSONString(invokeResult);
                ReportGptService.update(result);
                String error = ResManager.loadKDString("微服务接口超时！", "ReportProcessBase_1", "fi-fgptas-business");
                throw new KDBizException(error);
            }
            result = JSON.toJSONString(invokeResult);
            ReportGptService.update(result);
            break;
        }
        return result;
    }

    protected Map<String, String> invokeAyncService(String gptNumber, List<String> inputList) throws InterruptedException {
        int invokeTimes = 1;
        String msg = ResManager.loadKDString("中止分析线程运行!", "ReportProcessBase_0", "fi-fgptas-business");
        // An empty value marks an input still pending. Empty inputs are skipped, and duplicate
        // inputs collapse into one key. The map is returned in input order, and inputs that never
        // succeed keep an empty value.
        Map<String, String> resultMap = new LinkedHashMap<>(2);
        for (String item : inputList) {
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            resultMap.put(item, "");
        }

        int maxInvoke = 10;
        // Each of up to ten rounds resubmits every input that is still pending, which covers those
        // whose log ended in Fail or was still open when polling ran out.
        while (maxInvoke > 0) {
            maxInvoke--;
            // Maps each submitted gptLogId back to its input so a finished log can fill the right
            // key.
            Map<Long, String> logIds = new LinkedHashMap<>(2);

            for (Map.Entry<String, String> item : resultMap.entrySet()) {
                if (!StringUtils.isEmpty(item.getValue())) {
                    continue;
                }
                JSONObject ayncResult = ReportGptService.invokeAyncService(curWordId, curDocId, gptNumber, item.getKey());

                logger.info("aiword invokeAyncService data:" + ayncResult.toJSONString());
                Thread.sleep(1000 * invokeTimes);
                if (ReportProcessRedis.getStatus(curDocId) != 0) {
                    throw new KDBizException(msg);
                }

                Long logId = LongUtil.toLong(ayncResult.get("gptLogId"));
                logIds.put(logId, item.getKey());
            }

            if (logIds.size() == 0) {
                break;
            }

            // Polls at most 300 times with a 1000 ms sleep, about five minutes per round, before
            // starting the next round.
            int count = 300;
            while (count > 0) {
                count--;
                DynamicObjectCollection finds = QueryServiceHelper.query("fgptas_report_gptlog", "id,gptstatus",
                        new QFilter("id", "in", logIds.keySet().toArray()).toArray());
                for (DynamicObject find : finds) {
                    Long logId = find.getLong("id");
                    int status = find.getInt("gptstatus");
                    if (ReportStatusEnum.Success.getNumber() == status) {
                        DynamicObject item = QueryServiceHelper.queryOne("fgptas_report_gptlog", "id,reportlog_tag", new QFilter("id", "=", logId).toArray());
                        if (item != null) {
                            // remove returns the input for this log id, so the success text lands
                            // on that input's key. If the tag query finds nothing, the id stays
                            // pending and is polled again.
                            resultMap.put(logIds.remove(logId), item.getString("reportlog_tag"));
                        }
                    } else if (ReportStatusEnum.Fail.getNumber() == status) {
                        // Dropping the id leaves the input's value empty, so the next round
                        // submits it again.
                        logIds.remove(logId);
                    }
                }

                if (logIds.size() == 0) {
                    break;
                }

                Thread.sleep(1000);
                if (ReportProcessRedis.getStatus(curDocId) != 0) {
                    throw new KDBizException(msg);
                }
            }
        }

        return resultMap;
    }
}
