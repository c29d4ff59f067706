/*
 * Yes and no values, each pairing a stored code of 1 or 0 with display text.
 */
package kd.fi.fgptas.common.enums;

/**
 * @description: 布尔值：显示文本（与大模型返回的值比较）和数据库取值
 */
public enum BooleanEnum {
    TRUE("1", "是"),
    FALSE("0", "否");

    private final String code;
    private final String name;

    BooleanEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
