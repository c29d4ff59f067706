/*
 * Describes a range built from two separate date fields, each identified by a key and a name
 * string. All four strings are plain properties that start null, and nothing links or validates
 * them.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

/**
 * 日期范围字段，包含开始日期和结束日期字段
 */
public class TimeRangeFieldCfg extends FieldApCfg {
    /**
     * The key and name pairs are independent, and nothing here checks that the start field differs
     * from the end field.
     */
    private String startDateFieldKey;
    private String startDateFieldName;
    private String endDateFieldKey;
    private String endDateFieldName;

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
}
