/*
 * Cuts the extra text around a JSON object or a chart script in a returned reply so only the
 * usable part is passed on.
 */
package kd.fi.fgptas.business.indexanalysis.helper;

import com.alibaba.fastjson.JSONObject;

public class GPTReturnHelper {
    /**
     * 用于去除返回的json中多余的字符串
     */
    public static JSONObject removeJsonExtraString(String jsonString) {
        // 找到 JSON 字符串的开始和结束
        int jsonBeginIndex = jsonString.indexOf('{');
        // Takes the span from the first '{' to the last '}' inclusive, so "Answer: {\"a\":1} ok"
        // gives {"a":1}; with no brace pair the result is null.
        int jsonEndIndex = jsonString.lastIndexOf('}');
        if (jsonBeginIndex == -1 || jsonEndIndex < jsonBeginIndex) {
            return null;
        }
        return JSONObject.parseObject(jsonString.substring(jsonBeginIndex, jsonEndIndex + 1));
    }

    public static String removeChartJsExtraString(String jsString) {
        int begin = jsString.indexOf("option");//从option开始
        int end = jsString.lastIndexOf(";");//尾部是;

        // For "var option = {...};" the result is "option = {...}" without the final semicolon;
        // when either marker is missing the input comes back unchanged.
        if (begin == -1 || end < begin) {
            return jsString;
        }

        return jsString.substring(begin, end);
    }
}
