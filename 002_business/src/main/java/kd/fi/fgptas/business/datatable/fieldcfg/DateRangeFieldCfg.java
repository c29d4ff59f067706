/*
 * Settings for a date range field that keeps its start and end as two sub-fields, each with a key
 * and a name. It also holds a default value string and a region type code that starts at 2.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * The start and end keys are built once, during construction, from getKey() plus _startdate or
 * _enddate. A later key change does not update them, so use their setters. If getKey() returns
 * null at that moment, each key becomes the text null plus its suffix.
 */
public class DateRangeFieldCfg extends FieldApCfg {
    // 默认值
    private String defValue;
    // 开始日期
    private String startDateFieldKey = this.getKey() + "_startdate";
    /**
     * The start and end names start null and are never derived from the key.
     */
    private String startDateFieldName;
    // 结束日期
    private String endDateFieldKey = this.getKey() + "_enddate";
    private String endDateFieldName;
    // 区域类型
    private int regionType = 2;

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }
}
