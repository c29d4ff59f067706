/*
 * Supplies the default parameter options for the financial-reports skill. It writes an access-log
 * entry under that skill's code and returns the organization and report-type strings built by
 * ReportGPTActionDataHelper.
 */
package kd.fi.fgptas.business.report.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.gpt.IGPTAction;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.business.report.helper.ReportGPTActionDataHelper;
import kd.fi.fgptas.common.enums.SkillTypeEnum;

/**
 * BaseData全系统获取默认报告模板参数选项
 */
public class FindBaseDataAction implements IGPTAction {
    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        //记录访问日志
        GPTSkillAccesslogHelper.accesslog(SkillTypeEnum.FINANCIAL_REPORTS.getCode());

        //获取通用组织
        String org = ReportGPTActionDataHelper.getAllUseOrg();

        //获取全量报告类型
        String reportType = ReportGPTActionDataHelper.allReportType();

        // The log entry above uses the same skill code whose record CallReportGenerateAction marks
        // complete after a generation without errors.
        Map<String, String> returnParams = new HashMap<>(4);
        returnParams.put("org", org);
        returnParams.put("reportType", reportType);
        return returnParams;
    }
}
