/*
 * Basedata field settings extended with two string ids, both null until set. Display, code, search
 * and picker behavior all come unchanged from BasedataFieldCfg.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：AssistantFieldCfg
 * @description： 辅助资料类型配置
 */
public class AssistantFieldCfg extends BasedataFieldCfg {
    // 辅助资料类型
    private String asstTypeId;
    // 引用上级
    private String asstParentId;

    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }

    public String getAsstParentId() {
        return asstParentId;
    }

    public void setAsstParentId(String asstParentId) {
        this.asstParentId = asstParentId;
    }
}
