/*
 * Execution states of a report GPT log entry with their stored numbers: 0 running, 1 success and 2
 * failure.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 报告GPT日志的执行状态（fgptas_report_gptlog.gptstatus）
 */
public enum ReportStatusEnum {
    /** 运行中 */
    Running(0),
    /** 成功 */
    Success(1),
    /** 失败 */
    Fail(2);

    private final int number;

    ReportStatusEnum(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
