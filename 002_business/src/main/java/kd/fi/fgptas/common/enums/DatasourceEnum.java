/*
 * Data source kinds of a data table with their stored codes: 1 for interface and 2 for table.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 数据表的数据来源（fgptas_datatable.datasource）
 */
public enum DatasourceEnum {
    /** 接口：通过检索插件取数 */
    INTERFACE("1"),
    /** 数据表：直接查询实体表 */
    TABLE("2");

    private final String value;

    DatasourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
