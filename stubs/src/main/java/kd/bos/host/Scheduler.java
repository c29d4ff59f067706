// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/** Host side: the scheduler runs a task with its params and keeps what it fed back. */
public final class Scheduler {

    private Scheduler() {
    }

    public static TaskInfo run(AbstractTask task, Map<String, Object> params) {
        TaskInfo info = task.getTaskInfo();
        info.setId(String.valueOf(DataStore.nextId()));
        try {
            task.execute(RequestContext.get(), params);
        } catch (RuntimeException e) {
            info.setFailureReason(e.getMessage());
        }
        info.setTaskEnd(true);
        return info;
    }
}
