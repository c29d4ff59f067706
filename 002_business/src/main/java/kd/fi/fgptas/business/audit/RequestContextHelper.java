package kd.fi.fgptas.business.audit;

import kd.bos.context.RequestContext;

/**
 * 请求上下文工具：切换当前线程的上下文用户
 */
public class RequestContextHelper {

    private RequestContextHelper() {
    }

    /**
     * 复制上下文并切换为指定用户，作为当前线程的上下文
     *
     * @param context 原上下文
     * @param userId  切换后的用户id
     * @return 新的上下文
     */
    public static RequestContext copy(RequestContext context, String userId) {
        RequestContext copy = context.copy();
        copy.setUserId(userId);
        RequestContext.set(copy);
        return copy;
    }
}
