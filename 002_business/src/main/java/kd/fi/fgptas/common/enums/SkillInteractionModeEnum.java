/*
 * Ways a skill is presented, each stored as a type string equal to the constant's name.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 技能交互方式（fgptas_skill.interactionmode）
 */
public enum SkillInteractionModeEnum {
    /** 侧边栏（GPT助手） */
    SIDEBAR("SIDEBAR"),
    /** 功能界面 */
    FUNCTION_INTERFACE("FUNCTION_INTERFACE");

    private final String type;

    SkillInteractionModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
