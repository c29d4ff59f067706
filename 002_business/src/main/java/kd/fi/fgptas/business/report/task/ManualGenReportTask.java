/*
 * Runs a scheduled job that generates a report's body text on a worker thread and feeds progress
 * back to the caller. It loads the report by wordId and reloads its template so that the number of
 * outline entries becomes the progress total. It then resets the shared progress counter in
 * ManualGenReportRedis to 0 and submits a callable to the report thread pool. The callable runs
 * the BLANK then BEGIN actions, but only when the report has a model and no GPT log row exists
 * yet. Meanwhile execute polls the counter every five seconds until the future is done, then
 * reports the collected messages or an error through feedbackCustomdata.
 */
package kd.fi.fgptas.business.report.task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fgptas.business.report.helper.ReportGPTAction;
import kd.fi.fgptas.business.report.redis.ManualGenReportRedis;

public class ManualGenReportTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(ReportGPTAction.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // 反馈进度
        feedbackProgress(0, ResManager.loadKDString("已经进入任务执行环节，开始执行任务", "ManualGenReportTask_0",
                "fi-fgptas-business", new Object[0]), null);

        // params must hold wordId, and its string form must parse as a long; otherwise
        // NumberFormatException escapes execute before any work is submitted.
        Long wordId = Long.parseLong(params.get("wordId").toString());
        log.info("ManualGenReportTask,wordId:{}", wordId);
        DynamicObject word = BusinessDataServiceHelper.loadSingle(wordId, "fgptas_report");
        DynamicObject model = word.getDynamicObject("model");
        log.info("ManualGenReportTask,model:{}", model);
        // The report's model reference is used only for its primary key; the template is loaded in
        // full here so its outlineentry collection can be read.
        model = BusinessDataServiceHelper.loadSingle(model.getPkValue(), "fgptas_fireport_template");
        List<DynamicObject> outlineentry = model.getDynamicObjectCollection("outlineentry");

        // This total is the denominator of the percentage below; with a template that has no
        // outline entries it is 0, and the first counter change raises ArithmeticException, which
        // ends in the generic catch.
        int totalProgress = outlineentry.size();
        // The counter starts at "0" to match oldSchedule below, so the first feedback is sent only
        // after the counter moves.
        ManualGenReportRedis.setReportProgress(String.valueOf(wordId), String.valueOf(0));
        Callable<String> callable = () -> {
            StringBuilder msg = new StringBuilder();

            QFilter[] qFilters;
            List<QFilter> qFilterList = new ArrayList<>(2);

            qFilterList.add(new QFilter("word", "=", wordId));
            qFilterList.add(new QFilter("gptnumber", "=", "GPT-IGPTAction"));
            qFilters = qFilterList.toArray(new QFilter[0]);
            // If a GPT-IGPTAction log row already exists for this report, the callable skips both
            // actions and returns an empty message.
            DynamicObject reportLog =
                QueryServiceHelper.queryOne("fgptas_report_gptlog", "id", qFilters);
            log.info("ManualGenReportTask,model:{},reportLog:{}", word.getDynamicObject("model"), reportLog);
            if (null != word.getDynamicObject("model") && null == reportLog) {
                Map<String, String> inputData = new HashMap<>(); // 请求参数
                inputData.put("wordId", wordId.toString());
                // The report's entity must be set; a null entity throws here inside the callable
                // and reaches the ExecutionException handler.
                inputData.put("org", word.getDynamicObject("entity").getString("id"));
                inputData.put("orgName", word.getDynamicObject("entity").getString("name"));
                inputData.put("modelid", word.getDynamicObject("model").getString("id"));

                ReportGPTAction reportGPTAction = new ReportGPTAction();
                // 1.生成报告空白文档、目录
                reportGPTAction.invokeAction("BLANK", inputData);

                // 2.生成目录正文
                inputData.put("manualGenReport", "1");
                // The flag is added after BLANK, so only BEGIN receives it, because the same map
                // is passed to both calls.
                reportGPTAction.invokeAction("BEGIN", inputData);
                // 如有对应大纲无内容的提示，逐行收集返回
                if (StringUtils.isNotEmpty(inputData.get("emptyContent"))) {
                    // emptyContent is read from the map after BEGIN returns; for example "a,b"
                    // becomes the two lines "a\n" and "b\n" in the result.
                    List<String> emptyContent = Arrays.asList(inputData.get("emptyContent").split(","));
                    if (emptyContent.size() > 0) {
                        for (String line : emptyContent) {
                            msg.append(line).append('\n');
                        }
                    }
                }
            }
            return msg.toString();
        };

        // 提交任务执行
        Future<String> future = ReportThreadPools.MANUAL_GEN_REPORT_THREAD_POOL.submit(callable);

        // 监控线程执行，按生成进度反馈
        int oldSchedule = 0;
        try {
            while (!future.isDone()) {
                // The counter must hold a numeric string; a missing or non-numeric value throws
                // and lands in the generic catch while the callable keeps running in the pool.
                int nowSchedule = Integer.parseInt(ManualGenReportRedis.getReportProgress(String.valueOf(wordId)));
                log.info("ManualGenReportTask,execute,oldSchedule:{},nowSchedule:{}", oldSchedule, nowSchedule);
                if (oldSchedule != nowSchedule) {
                    // 反馈进度
                    feedbackProgress(100 * nowSchedule / totalProgress, String.format(ResManager.loadKDString(
                        "开始生成%1$s/%2$s段报告正文......", "ManualGenReportTask_1", "fi-fgptas-business", new Object[0]),
                        nowSchedule, totalProgress), null);
                    oldSchedule = nowSchedule;
                }
                // Because polling is every five seconds, a counter change made just before the
                // callable finishes may never be reported.
                Thread.sleep(5 * 1000);
            }
            // 获取任务执行结果
            String getMsg = future.get();
            if (StringUtils.isNotEmpty(getMsg)) {
                Map<String, Object> feedBackMsg = new HashMap<>();
                feedBackMsg.put("msg", getMsg);
                // 反馈自定义信息
                feedbackCustomdata(feedBackMsg);
            }
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // The fallback text is used when the cause has no message.
            String message = StringUtils.isNotBlank(cause.getMessage()) ? cause.getMessage() : "报告生成异常";
            log.info("ManualGenReportTask,error message:{}", message);
            // A cause wrapping a SQLException, or a message containing a query parser error, is
            // replaced by a generic data query error text.
            if (cause.getCause() instanceof SQLException || message.contains("syntax error, expect")) {
                message = "报告数据查询异常";
            }
            log.info("ManualGenReportTask,exception:{}", Arrays.toString(cause.getStackTrace()));
            // 反馈自定义信息
            Map<String, Object> feedBackMsg = new HashMap<>();
            feedBackMsg.put("errMsg", message);
            feedbackCustomdata(feedBackMsg);
        } catch (KDException e) {
            log.info("ManualGenReportTask,exception:{}", Arrays.toString(e.getStackTrace()));
            // 反馈自定义信息
            Map<String, Object> feedBackMsg = new HashMap<>();
            feedBackMsg.put("errMsg", e.getMessage());
            feedbackCustomdata(feedBackMsg);
        } catch (Exception e) {
            // InterruptedException from the sleep is also handled here and reported as errMsg.
            log.info("ManualGenReportTask,exception:{}", Arrays.toString(e.getStackTrace()));
            // 反馈自定义信息
            Map<String, Object> feedBackMsg = new HashMap<>();
            feedBackMsg.put("errMsg", e.getMessage());
            feedbackCustomdata(feedBackMsg);
        }

    }

}
