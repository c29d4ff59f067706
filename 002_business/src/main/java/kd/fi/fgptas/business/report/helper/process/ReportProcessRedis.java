/*
 * Keeps the state of one report-generation run (status, error message, progress percent and
 * progress text) as string fields in a shared distributed cache. Each run gets its own cache
 * region, named from the current account id and the document id. Setters store values as strings,
 * and getters turn a missing or empty field into 0 or "". When docId is empty, every method skips
 * the cache: setters do nothing and getters return these defaults.
 */
package kd.fi.fgptas.business.report.helper.process;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 财报生成过程缓存
 */
public class ReportProcessRedis {

    private static final Log log = LogFactory.getLog(ReportProcessRedis.class);

    /**
     * One cache instance shared by all the static methods, so a value written by the generating
     * thread can be read by other callers polling the same docId.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * 获取生成财报状态，状态不为0时需要用来中断线程
     *
     * @param docId 易条id
     * @return 状态编号
     */
    public static int getStatus(String docId) {
        if (StringUtils.isEmpty(docId)) {
            return 0;
        }
        String status = CACHE.get(buildCacheType(docId), "status");
        // parseInt throws on non-numeric text; setStatus writes only String.valueOf of an int, so
        // values stored through this class parse.
        return StringUtils.isEmpty(status) ? 0 : Integer.parseInt(status);
    }

    /**
     * 设置生成财报状态
     *
     * @param docId  易条id
     * @param status 状态
     */
    public static void setStatus(String docId, int status) {
        if (StringUtils.isEmpty(docId)) {
            return;
        }
        CACHE.put(buildCacheType(docId), "status", String.valueOf(status));
    }

    /**
     * 获取错误信息
     *
     * @param docId 易条id
     * @return 错误信息
     */
    public static String getErrorMsg(String docId) {
        if (StringUtils.isEmpty(docId)) {
            return "";
        }
        String errorMsg = CACHE.get(buildCacheType(docId), "errorMsg");
        // Null and empty both come back as "", so callers never receive null.
        return StringUtils.isEmpty(errorMsg) ? "" : errorMsg;
    }

    /**
     * 设置错误信息
     *
     * @param docId 易条id
     * @param errorMsg  错误信息
     */
    public static void setErrorMsg(String docId, String errorMsg) {
        if (StringUtils.isEmpty(docId)) {
            return;
        }
        CACHE.put(buildCacheType(docId), "errorMsg", errorMsg);
    }

    /**
     * 设置生成财报进度
     *
     * @param docId       易条id
     * @param progress    进度
     * @param progressMsg 进度信息
     */
    public static void setProgress(String docId, int progress, String progressMsg) {
        if (StringUtils.isEmpty(docId)) {
            return;
        }
        // Out-of-range values are clamped: 150 is stored as 99, not 100, and -5 as 0, while
        // exactly 100 is kept as 100.
        if (progress > 100) {
            progress = 99;
        }
        if (progress < 0) {
            progress = 0;
        }
        CACHE.put(buildCacheType(docId), "progress", String.valueOf(progress));
        // The two fields are written by separate puts, so a reader in between can see the new
        // percent with the previous message.
        CACHE.put(buildCacheType(docId), "progressMsg", progressMsg);
    }

    /**
     * 获取生成财报进度
     *
     * @param docId 易条id
     * @return 进度值
     */
    public static int getProgress(String docId) {
        if (StringUtils.isEmpty(docId)) {
            return 0;
        }
        String progress = CACHE.get(buildCacheType(docId), "progress");
        return StringUtils.isEmpty(progress) ? 0 : Integer.parseInt(progress);
    }

    /**
     * 获取生成财报进度信息
     *
     * @param docId 易条id
     * @return 进度信息
     */
    public static String getProgressMsg(String docId) {
        if (StringUtils.isEmpty(docId)) {
            return "";
        }
        String progressMsg = CACHE.get(buildCacheType(docId), "progressMsg");
        return StringUtils.isEmpty(progressMsg) ? "" : progressMsg;
    }

    /**
     * 构建类目
     *
     * @param docId 易条id
     */
    private static String buildCacheType(String docId) {
        // Account id and docId are joined with no separator, which keeps regions of different
        // accounts apart for the same docId.
        return "ReportGenerateProcess_" + CacheKeyUtil.getAcctId() + docId;
    }
}
