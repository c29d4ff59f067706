/*
 * Lists four reporting periods, each with a fixed number code and a Chinese display name;
 * getByNumber maps a stored code back to its constant.
 */
package kd.fi.fgptas.business.enums;

/**
 * @description: 指标分类使用周期
 */
public enum PeriodlFieldEnum {
    Monthly("Monthly","月报"),
    Quarterly("Quarterly","季报"),
    HalfYear("HalfYear","半年报"),
    Year("Year","年报");
    private final String number;
    private final String name;

    PeriodlFieldEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * Linear scan with a case-sensitive match, so an unknown or null code returns null; for
     * example, "monthly" finds nothing.
     */
    public static PeriodlFieldEnum getByNumber(String number){
        for (PeriodlFieldEnum en : PeriodlFieldEnum.values()) {
            if(en.getNumber().equals(number)){
                return en;
            }
        }
        return null;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
