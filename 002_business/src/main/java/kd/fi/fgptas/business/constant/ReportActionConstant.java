package kd.fi.fgptas.business.constant;

/**
 * @description: 财务报告GPT动作（IGPTAction）的公共常量接口
 * 目前各动作类未引用其中的常量
 */
public interface ReportActionConstant {
}
