/*
 * Converts any object to a Long without throwing on bad input. Null, blank text and text that
 * cannot be parsed all give 0, and a Number is truncated by longValue, so 3.7 gives 3.
 */
package kd.fi.fgptas.common.utils;

import java.math.BigDecimal;

/**
 * @description: Long 转换工具类
 */
public class LongUtil {

    private LongUtil() {
    }

    /**
     * 转换为 Long
     *
     * @param value 数字或数字字符串
     * @return 转换结果；为空或无法转换时返回 0
     */
    public static Long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String str = value.toString().trim();
        if (str.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // This fallback handles text that Long.parseLong rejects: "12.9" gives 12 with the
            // fraction dropped, and "1e3" gives 1000.
            try {
                return new BigDecimal(str).longValue();
            } catch (NumberFormatException ex) {
                return 0L;
            }
        }
    }
}
