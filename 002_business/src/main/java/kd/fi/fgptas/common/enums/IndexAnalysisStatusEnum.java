/*
 * Success and fail outcomes of index-analysis steps, each carrying a lowercase string value.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 指标问答各步骤的执行状态（在GPT流程的步骤间传递）
 */
public enum IndexAnalysisStatusEnum {
    SUCCESS("success"),
    FAIL("fail");

    private final String value;

    IndexAnalysisStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
