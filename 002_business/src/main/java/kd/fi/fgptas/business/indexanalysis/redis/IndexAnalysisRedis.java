/*
 * Keeps chart data from an index question-and-answer exchange in a distributed cache. The key is
 * built from the current user id and global session id in the request context, so getChartData
 * only reads back what setChartData stored for the same user and session.
 */
package kd.fi.fgptas.business.indexanalysis.redis;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description: 指标问答redis存储，记录问答过程中的一些数据，比如图表数据
 */
public class IndexAnalysisRedis {
    private static final Log logger = LogFactory.getLog(IndexAnalysisRedis.class);
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    public static void setChartData(String chartData) {
        long userId = RequestContext.get().getCurrUserId();
        String sessionId = RequestContext.get().getGlobalSessionId();
        String key = buildCacheType(userId, sessionId);
        logger.info("setChartData,key:{},chartData:{}", key, chartData);
        // 10 * 60 gives a lifetime of 600 seconds for the entry.
        CACHE.put(key, chartData, 10 * 60);  // 缓存时间为10分钟
    }

    public static String getChartData() {
        long userId = RequestContext.get().getCurrUserId();
        String sessionId = RequestContext.get().getGlobalSessionId();
        String key = buildCacheType(userId, sessionId);
        // The cache is read once for this log line and again for the returned value.
        logger.info("getChartData,key:{},chartData:{}", key, CACHE.get(key));
        return CACHE.get(key);
    }

    /**
     * For user 42 and session "s1" the key is "AiIndexAnalysis_42_s1".
     */
    private static String buildCacheType(long userId, String sessionId) {
        return "AiIndexAnalysis_" + userId + "_" + sessionId;
    }
}
