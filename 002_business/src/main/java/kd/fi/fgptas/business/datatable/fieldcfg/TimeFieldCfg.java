package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * 时间字段类型
 */
public class TimeFieldCfg extends FieldApCfg {
}
