/*
 * Polls the audit record of one bill and publishes a progress value (0–100) and the runtime status
 * into the page cache of pageId while that page stays open. Each pass reloads fgptas_billaudit by
 * entityid and entityobject. SUCCESS gives 100 and stops. With no gairepo, it waits five seconds
 * while the status is NEW, EMBEDDING_PROCESSING or GPT_AUDIT_PROCESSING, and stops on any other
 * status. With a gairepo, it waits, queries repo progress through FGPTASAuditHelper and scales it
 * to at most 99. When the repo succeeds, it runs the cqgptcall operation, writes 100/SUCCESS or
 * 99/GPT_ERROR and stops; closing the page ends the loop at its next check.
 */
package kd.fi.fgptas.business.audit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.apache.commons.lang3.math.NumberUtils;

public class AuditProgressTask implements Runnable{

    private final String pageId;
    private final Long entityId;
    private final String entityObject;
    private static final String CACHE_PROGRESS = "progress";
    private static final String CACHE_RUNTIME_STATUS = "runtimestatus";
    /**
     * Upper bound for progress while repo or GPT work is still pending; only a finished audit is
     * reported as 100.
     */
    private static final int PROGRESS_LIMIT = 99;
    private static final Log log = LogFactory.getLog(AuditProgressTask.class);
    
    public AuditProgressTask(String pageId, Long entityId, String entityObject) {
        this.pageId = pageId;
        this.entityId = entityId;
        this.entityObject = entityObject;
    }

    @Override
    public void run() {
        SessionManager sm = SessionManager.getCurrent();
        boolean existView = sm.existView(pageId);
        int value = 0;
        boolean needBreak = false;
        FGPTASAuditStatus billAuditStatus = null;
        long start = System.currentTimeMillis();
        long billAuditPK = 0L;
        while (existView && value < 100 && !needBreak) {
            boolean gptCall = false;
            QFilter[] qFilters = {
                new QFilter("entityid", "=", entityId),
                new QFilter("entityobject", "=", entityObject)
            };
            DynamicObject billAudit = BusinessDataServiceHelper.loadSingle("fgptas_billaudit", "gairepo.id,runtimestatus", qFilters);
            if (billAudit != null && (billAuditStatus = FGPTASAuditStatus.keyOf(billAudit.getString("runtimestatus"))) != null) {
                // The PK is parsed through its string form, and a non-numeric value becomes 0.
                billAuditPK = NumberUtils.toLong(billAudit.getPkValue() + "", 0);
                DynamicObject repo = billAudit.getDynamicObject("gairepo");
                if (billAuditStatus == FGPTASAuditStatus.SUCCESS) {
                    value = 100;
                    needBreak = true;
                } else if (repo == null) {
                    value = 0;
                    if (billAuditStatus != FGPTASAuditStatus.NEW && billAuditStatus != FGPTASAuditStatus.EMBEDDING_PROCESSING
                            && billAuditStatus != FGPTASAuditStatus.GPT_AUDIT_PROCESSING) {
                        needBreak = true;
                    } else {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    // 查询进度
                    FGPTASAuditHelper helper = new FGPTASAuditHelper(this.entityObject);
                    helper.setBillAuditPk(billAuditPK);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // The mapper multiplies the repo's process by 99 and truncates it, so 0.5
                    // gives 49.5 and then 49; a non-numeric process becomes 0.
                    Map<String, Object> infos = helper.queryRepoInfo(repo.getPkValue(), data -> {
                        log.info("AuditProgressTask#" + data);
                        double process = NumberUtils.toDouble(data.get("process") + "", 0.0);
                        Map<String, Object> r = new HashMap<>();
                        r.put("process", (int) (process * PROGRESS_LIMIT));
                        r.put("status", GaiRepoStatus.keyOf(data.get("status") + ""));
                        return r;
                    });
                    
                    value = (Integer) infos.get("process");
                    GaiRepoStatus repoStatus = (GaiRepoStatus) infos.get("status");
                    log.info(String.format("queryRepoInfo#%s", infos.toString()));
                    // A repo SUCCESS moves to the GPT stage at 99 and triggers the call below.
                    // RUNNING stays in embedding, and any other status, including an unknown key,
                    // becomes EMBEDDING_ERROR and ends polling.
                    if (repoStatus == GaiRepoStatus.SUCCESS) {
                        billAuditStatus = FGPTASAuditStatus.GPT_AUDIT_PROCESSING;
                        value = PROGRESS_LIMIT;
                        // 调用cqgptcall
                        gptCall = true;
                    } else if (repoStatus == GaiRepoStatus.RUNNING) {
                        billAuditStatus = FGPTASAuditStatus.EMBEDDING_PROCESSING;
                    } else {
                        billAuditStatus = FGPTASAuditStatus.EMBEDDING_ERROR;
                        needBreak = true;
                    }
                }
            }
            // Checked again after the slow work, so nothing is written into the cache of a page
            // that has since closed.
            existView = sm.existView(pageId);
            if (!existView) {
                break;
            }
            commitCache(sm.getPageCache(pageId), value, billAuditStatus);
            if (!gptCall) {
                continue;
            }
            // Starts as a failure, so an exception from executeOperate is reported as GPT_ERROR.
            OperationResult cqgptcall = new OperationResult();
            cqgptcall.setSuccess(false);
            // 关键操作 cqgptcall gpt审核操作设置状态
            try {
                cqgptcall = OperationServiceHelper.executeOperate("cqgptcall", "fgptas_billaudit", new Object[] {
                    billAuditPK
                }, OperateOption.create());
            } catch (Exception e) {
                log.error(e);
            }
            existView = sm.existView(pageId);
            if (!existView) {
                break;
            }
            if (cqgptcall.isSuccess()) {
                commitCache(sm.getPageCache(pageId), 100, FGPTASAuditStatus.SUCCESS);
            } else {
                commitCache(sm.getPageCache(pageId), PROGRESS_LIMIT, FGPTASAuditStatus.GPT_ERROR);
            }
            // The GPT call is the final step whatever its outcome.
            needBreak = true;
        }
        if (!existView) {
            log.error(String.format("单据%s-%s，页面%s被关闭了导致退出。", this.entityObject, this.entityId, this.pageId));
        }
        log.info(String.format("单据%s-%s，在界面%s排队时长:%sms", this.entityObject, this.entityId, this.pageId, System.currentTimeMillis() - start));
    }

    /**
     * A null cache writes nothing, and a null status updates only the progress; saveChanges
     * persists the puts.
     */
    private void commitCache(IPageCache pageCache, int value, FGPTASAuditStatus status) {
        if (pageCache != null) {
            // 进度
            pageCache.put(AuditProgressTask.CACHE_PROGRESS, value + "");
            if (status != null) {
                // 运行状态
                pageCache.put(AuditProgressTask.CACHE_RUNTIME_STATUS, status.getKey());
            }
            pageCache.saveChanges();
        }
    }
    
}
