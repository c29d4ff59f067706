/*
 * Settings for a date field: optional minimum and maximum dates held as strings, a time zone
 * conversion code starting at 0, an optional related org string and a region type code starting at
 * 2. The create date and modify date field classes inherit it unchanged.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * @className：DateTimeFieldCfg
 * @description：日期字段配置
 *
 */
public class DateTimeFieldCfg extends FieldApCfg {
    // 最小日期
    private String minDate;
    // 最大日期
    private String maxDate;
    // 时区转换方式
    private int timeZoneTransType = 0;
    // 关联组织
    private String relateOrg;
    // 区域类型
    private int regionType = 2;

    /**
     * The min and max dates are plain strings with no parsing or order check here, so a max
     * earlier than the min is not rejected.
     */
    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }
}
