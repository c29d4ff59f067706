/*
 * Skill types, each with a code equal to its constant name and a Chinese display name.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 技能类型（技能使用日志的技能编码，与技能 fgptas_skill.skilltype 的取值一致）
 * 编码与枚举名相同，GPTSkillAccesslogHelper 通过 EnumUtils.getEnum 按名称查找
 */
public enum SkillTypeEnum {
    INDEX_ANALYSIS("INDEX_ANALYSIS", "指标问答"),
    FINANCIAL_REPORTS("FINANCIAL_REPORTS", "财务报告"),
    ATTACHMENT_REVIEW("ATTACHMENT_REVIEW", "附件审核");

    private final String code;
    private final String name;

    SkillTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
