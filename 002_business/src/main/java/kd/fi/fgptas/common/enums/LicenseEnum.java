/*
 * License groups, each identified by its numeric group id.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 许可分组
 */
public enum LicenseEnum {
    /** GPT财务助手许可分组，与附件审核页面校验的分组 618 相同 */
    PRO_GPTFAS(618L);

    private final Long id;

    LicenseEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
