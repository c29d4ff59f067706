/*
 * Container settings that add only a preset flag, false by default, to the shared container
 * fields.
 */
package kd.fi.fgptas.business.datatable.containercfg;

/**
 * @className：FieldsetPanelApCfg
 * @description：字段集容器配置
 */
public class FieldsetPanelApCfg extends ContainerApCfg{
    private boolean isPreset;

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }
}
