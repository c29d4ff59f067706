/*
 * Handles a click on a manually started report-generation schedule task. When the task has ended
 * it shows a message in the main view: the failure reason if there is one, otherwise the task's
 * returned data or a fixed completion text. While the task is still running it opens the
 * scheduler's progress form as a modal dialog instead, unless one is already open.
 */
package kd.fi.fgptas.business.report.task;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;

public class ManualGenReportTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView mainView = getMainView();
        // The task record is fetched fresh on each click, so the end check reflects the current
        // scheduler state.
        if (taskInfo.isTaskEnd()) {
            String data = taskInfo.getData();
            // A non-empty failure reason wins over the data; otherwise the data string, when
            // non-empty, is passed as the default text under the same resource key, so the fixed
            // text applies only when the task returned nothing.
            String message =
                StringUtils.isEmpty(taskInfo.getFailureReason())
                    ? ResManager.loadKDString(
                        StringUtils.isEmpty(data) ? "任务已执行完成" : data, "ManualGenReportTaskClick_0",
                        "fi-fgptas-business", new Object[0])
                    : taskInfo.getFailureReason();
            this.getMainView().showMessage(message);
        } else {
            showProgressForm(mainView);
        }
    }

    private void showProgressForm(IFormView view) {
        // Returning early keeps repeated clicks from stacking several progress dialogs.
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(getJobFormInfo().getJobInfo().getName());
        showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
        showParameter.getCustomParams().put("sch_taskid", this.getTaskId());
        view.showForm(showParameter);
        // The page id is recorded with the base class after the form is shown, so later existence
        // checks can find this dialog.
        this.getMainView().sendFormAction(view);
        this.setProgressPageId(showParameter.getPageId());
    }
}
