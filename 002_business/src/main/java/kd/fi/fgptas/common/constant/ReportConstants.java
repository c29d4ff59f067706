package kd.fi.fgptas.common.constant;

/**
 * @description: 财务报告自定义控件（前端）交互常量
 */
public class ReportConstants {

    private ReportConstants() {
    }

    /**
     * 后端发给前端的数据类型（放入 dataType，按名称序列化）
     */
    public enum PropsDataType {
        /** 设计器初始化 */
        DATA_INIT,
        /** 报告列表 */
        DATA_LIST_VIEW,
        /** 列表操作 */
        DATA_OPERATE,
        /** 报告展示 */
        DATA_REPORT,
        /** 错误信息 */
        DATA_ERROR,
        /** 报告生成内容结果 */
        DATA_CONTENT_RESULT,
        /** 文档是否修改 */
        DATA_DOCUMENT_CHANGED,
        /** 保存 */
        DATA_SAVE,
        /** 表格转图表 */
        DATA_TABLE2CHART
    }

    /**
     * 前端回调的事件名（事件名与枚举名相同）
     */
    public enum CallBackType {
        /** 保存 */
        EVENT_SAVE,
        /** 文档是否修改 */
        EVENT_DOCUMENT_CHANGED,
        /** 获取报告生成内容 */
        EVENT_CONTENT,
        /** 表格转图表 */
        EVENT_TABLE2CHART,
        /** 列表操作栏按钮 */
        EVENT_OPERATE
    }
}
