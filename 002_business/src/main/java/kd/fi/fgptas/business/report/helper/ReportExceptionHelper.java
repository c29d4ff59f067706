/*
 * Builds an error message from the user tip, the exception's message, the current request's trace
 * id in brackets and the stack frames whose class names start with kd.fi.fgptas, optionally cut to
 * the first few frames.
 */
package kd.fi.fgptas.business.report.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;

public class ReportExceptionHelper {

    /**
     * 返回异常信息
     * @param userTip 前端提示语
     * @param e 异常
     * @param stackLimit 堆栈信息展示行数，非正数表示全部输出
     */
    public static String buildExceptionMsg(String userTip, Throwable e, int stackLimit) {

        // 筛选出 kd.fi.fgptas 包中的堆栈
        List<String> stackMsgs = Arrays.stream(e.getStackTrace())
                .filter(ele -> Objects.nonNull(ele.getClassName()) && ele.getClassName().startsWith("kd.fi.fgptas"))
                .map(ele -> String.format("%s:%s %s \n\n", ele.getFileName(), ele.getLineNumber(), ele.toString()))
                .collect(Collectors.toList());

        // A non-positive limit keeps every matching frame; e.g. with 10 matching frames a limit of
        // 3 keeps frames 0 to 2, while 0 keeps all ten.
        if (stackLimit > 0) {
            stackMsgs = stackMsgs.subList(0, Math.min(stackMsgs.size(), stackLimit));
        }
        // Each frame already ends in a blank line, and the frames are also joined with commas.
        return String.format("%s\r\n %s[%s] %s", userTip, e.getMessage(), RequestContext.get().getTraceId(), String.join(",", stackMsgs));
    }
}
