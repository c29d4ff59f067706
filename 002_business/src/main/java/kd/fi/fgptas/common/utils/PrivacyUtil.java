/*
 * Asks the gai service of the ai app, through DispatchServiceHelper, for the current user's
 * privacy agreement status and reduces the answer to Booleans. isAgreePrivacy returns four flags,
 * all preset to false, so a failed call yields only error=true. checkCurrUserPrivacy returns just
 * userAgree and gives false on failure. Both read the user from the RequestContext of the calling
 * thread, and both log any exception and swallow it.
 */
package kd.fi.fgptas.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @description: GPT隐私协议签署情况（向GPT开发平台查询）
 */
public class PrivacyUtil {
    private static final Log log = LogFactory.getLog(PrivacyUtil.class);

    private PrivacyUtil() {
    }

    /**
     * 当前用户的协议签署情况
     *
     * @return error 请求出错；isAdmin 当前用户是租户管理员；adminAgree 租户已签署服务协议；userAgree 当前用户已签署隐私协议
     */
    public static Map<String, Boolean> isAgreePrivacy() {
        Map<String, Boolean> result = new HashMap<>(4);
        result.put("error", Boolean.FALSE);
        result.put("isAdmin", Boolean.FALSE);
        result.put("adminAgree", Boolean.FALSE);
        result.put("userAgree", Boolean.FALSE);
        try {
            Map<String, Object> status = queryAgreement(RequestContext.get().getCurrUserId());
            // Only a Boolean TRUE counts. A missing key, or the string "true", reads as false.
            result.put("isAdmin", Boolean.TRUE.equals(status.get("isAdmin")));
            // The service's tenantAgree entry is exposed to callers as adminAgree.
            result.put("adminAgree", Boolean.TRUE.equals(status.get("tenantAgree")));
            result.put("userAgree", Boolean.TRUE.equals(status.get("userAgree")));
        } catch (Exception e) {
            log.error("查询GPT隐私协议出错", e);
            // The other three flags keep their preset false.
            result.put("error", Boolean.TRUE);
        }
        return result;
    }

    /**
     * 当前上下文用户是否已签署隐私协议
     */
    public static Boolean checkCurrUserPrivacy() {
        try {
            return Boolean.TRUE.equals(queryAgreement(RequestContext.get().getCurrUserId()).get("userAgree"));
        } catch (Exception e) {
            log.error("查询GPT隐私协议出错", e);
            return Boolean.FALSE;
        }
    }

    private static Map<String, Object> queryAgreement(long userId) {
        return DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "queryPrivacyAgreement", userId);
    }
}
