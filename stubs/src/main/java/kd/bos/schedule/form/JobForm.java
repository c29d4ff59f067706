// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.TypesContainer;
import kd.bos.form.IFormView;
import kd.bos.host.HostView;
import kd.bos.host.Scheduler;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Dispatches a job from a form: the scheduler runs the job's task with its params, then the plug-in the close
 * callback names, on the dispatching view, hears the end with {@code {taskinfo: JSON of TaskInfo}}.
 */
public class JobForm {

    public static TaskInfo dispatch(JobFormInfo jobFormInfo, IFormView view) {
        AbstractTask task = TypesContainer.createInstance(jobFormInfo.getJobInfo().getTaskClassname());
        TaskInfo info = Scheduler.run(task, jobFormInfo.getJobInfo().getParams());
        if (jobFormInfo.getCloseCallBack() != null) {
            Map<String, String> data = new HashMap<>();
            data.put("taskinfo", JSON.toJSONString(info));
            ((HostView) view).callBack(jobFormInfo.getCloseCallBack(), data);
        }
        return info;
    }
}
