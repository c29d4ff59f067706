/*
 * Skill usage outcomes; the only value, Success, maps to the boolean true in the log.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 技能使用结果（对应技能使用日志的布尔字段 result）
 */
public enum SkillAccessResultEnum {
    /** 成功 */
    Success(Boolean.TRUE);

    private final Boolean result;

    SkillAccessResultEnum(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
