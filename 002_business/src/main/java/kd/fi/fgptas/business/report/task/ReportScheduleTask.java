/*
 * Scheduled job that purges financial report records that have been disabled. Each run deletes the
 * matching rows in one call and logs how many were removed.
 */
package kd.fi.fgptas.business.report.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 定时任务，用于删除不可用的财务报告记录
 */
public class ReportScheduleTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(ReportScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("开始删除不可用财务报告记录");
        // Rows whose enable field equals "0" are matched; the returned count can be zero when
        // nothing qualifies.
        int delete = DeleteServiceHelper.delete("fgptas_report", new QFilter("enable", "=", "0").toArray());
        log.info("成功删除报告记录数：" + delete);
    }
}
