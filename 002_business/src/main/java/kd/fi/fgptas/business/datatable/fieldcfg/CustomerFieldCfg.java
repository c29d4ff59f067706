package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：CustomerFieldCfg
 * @description：客户字段配置
 *
 */
public class CustomerFieldCfg extends BasedataFieldCfg {
}
