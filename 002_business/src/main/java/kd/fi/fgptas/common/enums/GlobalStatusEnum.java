/*
 * The single "all" option for the skill dropdown, with value ALL and its display label.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 接入技能下拉框的“全部”选项（不能与技能编码 SkillTypeEnum 重复）
 */
public enum GlobalStatusEnum {
    GLOBAL_STATUS("ALL", "全部");

    private final String value;
    private final String label;

    GlobalStatusEnum(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
