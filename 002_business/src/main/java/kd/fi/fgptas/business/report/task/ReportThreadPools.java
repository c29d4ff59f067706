/*
 * Holds the shared cached thread pool that runs manual report generation.
 */
package kd.fi.fgptas.business.report.task;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class ReportThreadPools {

    /** 手动生成报告正文线程池 */
    public static final ThreadPool MANUAL_GEN_REPORT_THREAD_POOL =
        ThreadPools.newCachedThreadPool("manualGenReport", 50, 50, "fgptas");

}
