package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：DateFieldCfg
 * @description：日期字段配置
 *
 */
public class DateFieldCfg extends DateTimeFieldCfg {

}
