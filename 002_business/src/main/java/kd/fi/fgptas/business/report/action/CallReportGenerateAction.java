/*
 * Runs the report-generation step of a GPT skill. It maps the caller's parameters onto the input
 * keys that the report service expects, invokes ReportGPTAction with the BEGIN action, and reduces
 * the outcome to a single endMsg entry. Only a run without an errorMessage marks the
 * financial-reports access record as complete.
 */
package kd.fi.fgptas.business.report.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.business.constant.ReportActionConstant;
import kd.fi.fgptas.business.report.helper.ReportGPTAction;
import kd.fi.fgptas.business.report.helper.ReportGPTActionDataHelper;
import kd.fi.fgptas.common.enums.SkillTypeEnum;

/**
 * 调用报告生成服务并返回结果
 */
public class CallReportGenerateAction implements IGPTAction, ReportActionConstant {

    private static final Log LOGGER = LogFactory.getLog(CallReportGenerateAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {

        String wordId = params.get("wordId");
        // wordId is the only parameter checked up front. If the helper rejects it, the action
        // returns null instead of a map, so the caller gets no endMsg at all.
        if (ReportGPTActionDataHelper.isNullParams(wordId)) {
            return null;
        }

        Map<String, String> returnParams = new HashMap<>(8);

        //组装报告生成服务的输入参数
        Map<String, String> inputData = new HashMap<>();
        // Incoming keys are renamed for the service: orgId becomes org, templateId becomes modelid
        // and checkedResults becomes dataRequire, while wordId and userInput keep their names.
        inputData.put("org", params.get("orgId"));
        inputData.put("modelid", params.get("templateId"));
        inputData.put("wordId", params.get("wordId"));
        inputData.put("dataRequire", params.get("checkedResults"));
        inputData.put("userInput", params.get("userInput"));

        Map<String, String> begin;
        try {
            //调用报告生成服务
            ReportGPTAction reportGPTAction = new ReportGPTAction();
            begin = reportGPTAction.invokeAction("BEGIN", inputData);
        } catch (Exception exception) {
            // An exception from the service call ends the action with a localized failure message,
            // and the access record is left unchanged.
            LOGGER.error("call Report Generate Service create blank document error.", exception);
            returnParams.put("endMsg", ResManager.loadKDString("报告生成失败，请联系管理员。",
                    "CallReportGenerateAction_1", "fi-fgptas-business"));
            return returnParams;
        }

        String reportErrorMsg = begin.get("errorMessage");
        // A non-empty errorMessage from the service becomes endMsg as is, and the access record is
        // not marked complete.
        if (!StringUtils.isEmpty(reportErrorMsg)) {
            returnParams.put("endMsg", reportErrorMsg);
        } else {
            returnParams.put("endMsg", ResManager.loadKDString("报告生成完成。",
                    "CallReportGenerateAction_0", "fi-fgptas-business"));

            //更新访问记录为完成
            GPTSkillAccesslogHelper.updateAccessLog(SkillTypeEnum.FINANCIAL_REPORTS.getCode(), Boolean.TRUE);
        }
        return returnParams;

    }

}
