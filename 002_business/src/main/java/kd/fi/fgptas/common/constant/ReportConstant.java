package kd.fi.fgptas.common.constant;

/**
 * @description: 财务报告常量及工具方法
 */
public class ReportConstant {

    private ReportConstant() {
    }

    /**
     * 拼接查询字段
     *
     * @param fields 字段标识
     * @return 以逗号分隔的字段，如 "entryentity.entity,entryentity.fieldnumber"
     */
    public static String buildSelectField(String... fields) {
        if (fields == null || fields.length == 0) {
            return "";
        }
        return String.join(",", fields);
    }
}
