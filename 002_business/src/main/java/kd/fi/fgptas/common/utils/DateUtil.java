/*
 * Computes the first and last moments of the month, and the first moment of the year, that contain
 * a given date, using a Calendar in the default time zone and locale. The two begin methods move
 * to day 1 of the month or year and share setBeginOfDay to zero the time fields. The month end is
 * set field by field to the last millisecond of the day.
 */
package kd.fi.fgptas.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * @description: 日期工具类
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 本月第一天 00:00:00.000
     *
     * @param date 日期
     * @return 所在月份的开始时间
     */
    public static Date getBeginDateTimeOfThisMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        setBeginOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * 本月最后一天 23:59:59.999
     *
     * @param date 日期
     * @return 所在月份的结束时间
     */
    public static Date getEndDateTimeOfThisMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum reads the real length of that month, so a date in a 28-day February
        // ends on the 28th and a date in a 31-day month ends on the 31st.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 本年第一天 00:00:00.000
     *
     * @param date 日期
     * @return 所在年份的开始时间
     */
    public static Date getBeginDateTimeOfThisYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        setBeginOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Clears hour, minute, second and millisecond, giving midnight at the start of the chosen day.
     */
    private static void setBeginOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
