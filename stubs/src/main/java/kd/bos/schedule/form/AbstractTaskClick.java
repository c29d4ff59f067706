// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/** What a click on a running job does; the host sets its task, job and main view. */
public abstract class AbstractTaskClick {
    private TaskInfo taskInfo;
    private JobFormInfo jobFormInfo;
    private IFormView mainView;
    private String progressPageId;

    public void initialize(TaskInfo taskInfo, JobFormInfo jobFormInfo, IFormView mainView) {
        this.taskInfo = taskInfo;
        this.jobFormInfo = jobFormInfo;
        this.mainView = mainView;
    }

    public abstract void click(ClickEventArgs e);

    public TaskInfo queryTask() {
        return taskInfo;
    }

    public String getTaskId() {
        return taskInfo.getId();
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public boolean isExistProgressForm() {
        return progressPageId != null && kd.bos.mvc.SessionManager.getCurrent().existView(progressPageId);
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
