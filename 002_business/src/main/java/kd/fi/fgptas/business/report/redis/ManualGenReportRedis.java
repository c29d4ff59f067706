/*
 * Stores and reads a report generation progress string per word id in the shared distributed
 * cache, under a key prefixed with AiIndexAnalysis_.
 */
package kd.fi.fgptas.business.report.redis;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ManualGenReportRedis {
    private static final Log logger = LogFactory.getLog(ManualGenReportRedis.class);

    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * 设置生成财报进度
     *
     * @param wordId   易条id
     * @param progress 进度
     */
    public static void setReportProgress(String wordId, String progress) {
        String key = buildCacheType(wordId);
        logger.info("setReportProgress,key:{},progress:{}", key, progress);
        // 1*24*60*60 = 86400, the number of seconds in one day.
        CACHE.put(key, progress, 1 * 24 * 60 * 60);
    }

    /**
     * 获取生成财报进度
     *
     * @param wordId 易条id
     * @return 进度值
     */
    public static String getReportProgress(String wordId) {
        String key = buildCacheType(wordId);
        // The logged value and the returned value come from two separate cache reads.
        logger.info("getReportProgress,key:{},progress:{}", key, CACHE.get(key));
        return CACHE.get(key);
    }

    private static String buildCacheType(String wordId) {
        // A null wordId still builds a key, "AiIndexAnalysis_null", through string concatenation.
        return "AiIndexAnalysis_" + wordId;
    }
}
