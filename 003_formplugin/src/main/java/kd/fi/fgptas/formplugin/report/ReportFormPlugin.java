/*
 * Lets the user pick a report period and starts report generation as a background job once the
 * record is saved. Clicking the button of the report_period field opens the modal
 * fgptas_report_period form, passing the chosen template's period requirement. The period_json the
 * picker returns goes both into the page cache and into the period_json_tag field. afterBindData
 * copies period_json_tag back into the page cache, so the picker can read the last choice. After a
 * successful save, the record id goes to the parent view, the job form is dispatched there, and
 * this view closes.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.fi.fgptas.business.report.helper.ReportTemDataHelper;
import kd.fi.fgptas.business.report.task.ManualGenReportTask;
import kd.fi.fgptas.business.report.task.ManualGenReportTaskClick;

/**
 * 财务报告：选择报告期间，保存后在后台生成报告正文
 */
public class ReportFormPlugin extends AbstractFormPlugin {

    /**
     * This serves both as the field key and as the close-callback action id; the action id is how
     * closedCallBack recognizes the picker's return.
     */
    private static final String REPORT_PERIOD = "report_period";

    /**
     * Used as the page-cache key and as the key in the map the picker returns.
     */
    private static final String PERIOD_JSON = "period_json";

    /**
     * Action id of the job form's close callback; ReportListPlugin handles it, not this plugin.
     */
    private static final String CLOSE_REPORT_JOB_KEY = "ReportJobClose";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit reportPeriod = this.getControl(REPORT_PERIOD);
        // Without this listener, a click on the field's button never reaches the click method
        // below.
        reportPeriod.addButtonClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 报告期间选择界面读取上次选择的期间
        this.getPageCache().put(PERIOD_JSON, (String) this.getModel().getValue("period_json_tag"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        DynamicObject model = (DynamicObject) this.getModel().getValue("model");
        // The template id selects the period requirement sent to the picker, so the picker does
        // not open without a template.
        if (model == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择报告模板。", "ReportFormPlugin_0", "fi-fgptas-formplugin"));
            return;
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId("fgptas_report_period");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("periodRequire", ReportTemDataHelper.getReportRequire(model.getLong("id")));
        param.setCloseCallBack(new CloseCallBack(this, REPORT_PERIOD));
        this.getView().showForm(param);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Closing the picker without returning data keeps the earlier period.
        if (REPORT_PERIOD.equals(e.getActionId()) && e.getReturnData() != null) {
            String periodJson = ((Map<String, String>) e.getReturnData()).get(PERIOD_JSON);
            this.getPageCache().put(PERIOD_JSON, periodJson);
            // Storing the period in the model lets it be saved with the record and restored by
            // afterBindData.
            this.getModel().setValue("period_json_tag", periodJson);
            // The field shows only a fixed label; the period itself is held in period_json_tag.
            this.getModel().setValue(REPORT_PERIOD, ResManager.loadKDString("已选择", "ReportFormPlugin_1", "fi-fgptas-formplugin"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Other operations, and saves that fail, start no job.
        if (!"save".equals(e.getOperateKey()) || !e.getOperationResult().isSuccess()) {
            return;
        }
        // 后台生成报告正文，结束后由报告列表反馈结果
        Object wordId = this.getModel().getDataEntity().getPkValue();
        JobInfo jobInfo = new JobInfo();
        jobInfo.setName(ResManager.loadKDString("生成财务报告", "ReportFormPlugin_2", "fi-fgptas-formplugin"));
        jobInfo.setAppId("fgptas");
        jobInfo.setTaskClassname(ManualGenReportTask.class.getName());
        // The background task finds the report to generate through this wordId parameter.
        jobInfo.getParams().put("wordId", wordId);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setClickClassName(ManualGenReportTaskClick.class.getName());
        // The callback names ReportListPlugin by class, so the job form's close goes to the list
        // plugin, since this form closes right after dispatch.
        jobFormInfo.setCloseCallBack(new CloseCallBack(ReportListPlugin.class.getName(), CLOSE_REPORT_JOB_KEY));
        this.getView().returnDataToParent(wordId);
        // The job form is shown on the parent view because this view closes on the next line.
        JobForm.dispatch(jobFormInfo, this.getView().getParentView());
        this.getView().close();
    }
}
