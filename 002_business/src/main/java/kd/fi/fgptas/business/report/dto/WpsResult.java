/*
 * Result returned to WPS callbacks: a numeric code and a message, filled in place by success or
 * fail.
 */
package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

/**
 * WPS回调接口的返回结果
 */
public class WpsResult implements Serializable {
    protected int code;
    protected String message;

    public WpsResult() {
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Both factories change and return the object passed in. success sets 200 and "success", while
     * fail sets 500 and the given text.
     */
    public static WpsResult success(WpsResult result) {
        result.code = 200;
        result.message = "success";
        return result;
    }

    public static WpsResult fail(WpsResult result, String info) {
        result.code = 500;
        result.message = info;
        return result;
    }
}
