package kd.fi.fgptas.business.audit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.fgptas.common.utils.PrivacyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * FGPTAS审核辅助类
 *
 */
public class FGPTASAuditHelper {


    private static final Log log = LogFactory.getLog(FGPTASAuditHelper.class);

    /**
     * Repo files whose fileStatus is in this set are deleted even when their attachment still
     * exists, so the next add step uploads them again.
     */
    private static final Set<String> FAIL_FILE = new HashSet<>(Arrays.asList("D", "G"));

    protected Object billPK;

    private String entityNumber;

    protected Object billAuditPk;

    protected AuditConfig auditConfig;

    private boolean configured;

    private boolean useFgptasUser;

    /**
     * Shared by every instance. The core size is the CPU count and the maximum is eight times
     * that, e.g. 4 CPUs give 4 core and 32 max threads.
     */
    private static final ThreadPool POOL = ThreadPools.newCachedThreadPool(
            FGPTASAuditHelper.class.getSimpleName(),
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 8,
            "fgptas");

    /**
     * 构造器
     */
    public FGPTASAuditHelper(String entityNumber) {
        this(entityNumber, false);
    }

    /**
     * 构造器
     */
    public FGPTASAuditHelper(String entityNumber, boolean useFgptasUser) {
        this.entityNumber = entityNumber;
        this.auditConfig = new AuditConfig(entityNumber);
        this.useFgptasUser = useFgptasUser;
        // Runs only when a config matched. It hands the current request context and the configured
        // GPT user's id to RequestContextHelper.copy before any service call this instance makes.
        if (useFgptasUser && this.auditConfig.getDataEntity() != null) {
            long fgptasUser = (this.auditConfig.getDataEntity().getDynamicObject("fgptasuser").getLong("id"));
            RequestContextHelper.copy(RequestContext.get(), fgptasUser + "");
        }
        // When false, embedding and attachmentAudit both return false at once.
        this.configured = this.auditConfig.getDataEntity() != null;
    }

    /**
     * 获取单据PK
     */
    public Object getBillPK() {
        return this.billPK;
    }

    /**
     * 设置单据PK
     */
    public void setBillPK(Object billPK) {
        this.billPK = billPK;
        // If no audit record exists for the bill, billAuditPk keeps whatever value it had before.
        resetBillAuditPKByBill();
    }

    /**
     * 获取单据审核记录PK
     */
    public Object getBillAuditPk() {
        return this.billAuditPk;
    }

    /**
     * 设置单据审核记录PK
     */
    public void setBillAuditPk(Object billAuditPk) {
        this.billAuditPk = billAuditPk;
        // Overwrites billPK with the bill id stored on the audit record.
        resetBillPKByBillAudit();
    }

    /**
     * 根据审核记录重置单据PK
     */
    public void resetBillPKByBillAudit() {
        if (billAuditPk != null) {
            DynamicObject billAudit = QueryServiceHelper.queryOne("fgptas_billaudit", "entityid",
                    new QFilter("id", "=", billAuditPk).toArray());
            billPK = billAudit.get("entityid");
        }
    }

    /**
     * 根据单据重置审核记录PK
     */
    public void resetBillAuditPKByBill() {
        if (billPK != null) {
            DynamicObject billAudit = QueryServiceHelper.queryOne("fgptas_billaudit", "id",
                    new QFilter("entityid", "=", billPK).toArray());
            if (billAudit != null) {
                billAuditPk = billAudit.get("id");
            }
        }
    }

    /**
     * 获取审核配置
     */
    public AuditConfig getAuditConfig() {
        return auditConfig;
    }

    /**
     * 发起GPT审批
     *
     * @return true-成功执行完毕，false-存在失败需重试  注意该状态 - 不是审核状态
     */
    public boolean gptAudit(boolean forced) {
        // 1、命中配置并生成审核记录
        Map<Object, Object> map = auditConfig.newBillAudit(Collections.singleton(billPK));
        // The map is keyed by bill pk for the audit record id. It also carries a "runtimestatus"
        // entry.
        this.billAuditPk = map.get(billPK);

        // Short-circuit order matters. A config error skips both steps, and embedding returning
        // false skips attachmentAudit.
        boolean noConfigError = !FGPTASAuditStatus.FGPTAS_CONFIG_ERROR.getKey().equals(map.get("runtimestatus"));
        // 2、同步GPT状态 3、调用GPT完成附件审核
        return noConfigError && embedding() && attachmentAudit(forced);
    }

    public boolean embedding() {
        if (!configured) {
            // 终止附件审核流程
            return false;
        }
        QFilter[] qFilters = new QFilter[] {
                new QFilter("entityobject", "=", entityNumber),
                new QFilter("entityid", "=", this.billPK)
        };
        DynamicObject[] billAudits = BusinessDataServiceHelper.load("fgptas_billaudit",
                "billno,entityid,gairepo,runtimestatus", qFilters);
        // True lets gptAudit go on to attachmentAudit, which then decides on its own fields.
        if (billAudits.length == 0) {
            log.info("没有符合条件的单据需要进行向量化，终止附件审核流程。");
            return true;
        }
        DynamicObject billAudit = billAudits[0];
        FGPTASAuditStatus runtimeStatus = FGPTASAuditStatus.keyOf(billAudit.getString("runtimestatus"));
        if (runtimeStatus == null || FGPTASAuditStatus.FGPTAS_CONFIG_ERROR == runtimeStatus) {
            throw new RuntimeException("配置错误，无法进入向量化流程");
        }
        // The privacy check applies only when calls run as the configured GPT user. The refusal
        // status is saved in its own transaction before returning.
        if (useFgptasUser) {
            // 检查额外权限人员的隐私协议
            Boolean isUserAgree = PrivacyUtil.checkCurrUserPrivacy();
            if (!isUserAgree) {
                billAudit.set("runtimestatus", FGPTASAuditStatus.PRICACY_ERROR.getKey());
                saveRequiresNew(new DynamicObject[] { billAudit });
                log.info("审核要素配置的GPT人员未签署隐私协议");
                return false;
            }
        }
        long billPK = billAudit.getLong("entityid");
        try {
            log.info(String.format("附件审核进入向量化流程，当前【billno=%s, runtimestatus=%s】",
                    billAudit.getString("billno"), runtimeStatus.name())
            );
            // 同步单据与GPT知识，返回属否满足进入下一步的条件
            return syncGaiRepo(billAudit);
        } catch (Exception e) {
            log.error(String.format("单据%s_%s同步GPT知识库异常", entityNumber, billPK), e);
            throw e;
        }
        finally {
            // Always saves, even when syncGaiRepo throws, so any status it set is kept. The save
            // runs in a separate transaction, so a rollback in the caller does not undo it.
            saveRequiresNew(new DynamicObject[] { billAudit });
        }
    }

    public void updateBillAuditByConfig() {
        this.auditConfig.updateBillAudit(this.billPK, this.billAuditPk);
    }

    /**
     * 同步知识库
     *
     * @param billAudit
     */
    private boolean syncGaiRepo(DynamicObject billAudit) {
        String billAuditNo = billAudit.getString("billno");
        DynamicObject auditConfigDyo = auditConfig.getDataEntity();
        String attachKey = auditConfigDyo.getString("attachkey");
        // Falls back to the default attachment panel key when the config leaves it blank.
        attachKey = StringUtils.isBlank(attachKey) ? "attachmentpanel" : attachKey;
        Map<String, List<Map<String, Object>>> attachments = AttachmentServiceHelper.getAttachments(entityNumber,
                new Object[] { billPK }, attachKey, true);

        // Attachments are keyed by the bill pk as a string.
        List<Map<String, Object>> attachInfos = attachments.get(billPK + "");
        if (attachInfos != null) {
            BasicExcludeAttachment basicExcludeAttachment = new BasicExcludeAttachment();
            // Removes excluded attachments from the list in place, before the empty check below.
            attachInfos.removeIf(basicExcludeAttachment::exclude);
        }
        if (attachInfos == null || attachInfos.isEmpty()) {
            log.error(String.format("附件审核%s关联的单据%s都不符合附件规范，无法进行向量化。", billAuditNo, billPK));
            DynamicObject gaiRepo = billAudit.getDynamicObject("gairepo");
            // 共有附件都不存在，关联知识库无意义，清空关联，重置状态
            billAudit.set("runtimestatus", FGPTASAuditStatus.NO_ATTACHMENT.getKey());
            // The link is cleared and saved before the repo delete call. If that call throws, the
            // record already points at no repo.
            if (gaiRepo != null) {
                billAudit.set("gairepo", null);
                billAudit = saveRequiresNew(new DynamicObject[] { billAudit })[0];

                long repoId = NumberUtils.toLong(gaiRepo.getPkValue() + "");
                Object[] params = new Object[] { repoId };
                DispatchServiceHelper.invokeBizService("ai", "gai",
                        "GaiRagService", "deleteRepoById", params);
            }
            return false;
        }

        DynamicObject gaiRepo = billAudit.getDynamicObject("gairepo");
        if (gaiRepo != null) {
            // 关联了知识库
            long repoId = NumberUtils.toLong(gaiRepo.getPkValue() + "", 0);
            String curMethod = auditConfigDyo.getString("index_method");
            String oldMethod = queryRepoInfo(repoId, (data) -> (data.get("indexMethod") + ""));
            // A changed index method means the repo cannot be reused. It is deleted and a new one
            // is built through the create branch below.
            if (!curMethod.equals(oldMethod)) {
                log.warn(String.format("索引方式发生了变化，需要删除并创建重新创建知识库。%s --> %s", oldMethod, curMethod));
                // 删除老的知识库
                billAudit.set("gairepo", null);
                billAudit.set("runtimestatus", FGPTASAuditStatus.NEW.getKey());
                billAudit = saveRequiresNew(new DynamicObject[] { billAudit })[0];

                Object[] params = new Object[] { repoId };
                DispatchServiceHelper.invokeBizService("ai", "gai",
                        "GaiRagService", "deleteRepoById", params);
                // Reset so the create branch below runs for this record.
                gaiRepo = null;
                repoId = 0;
            }
        }

        if (gaiRepo != null) {
            long repoId = NumberUtils.toLong(gaiRepo.getPkValue() + "");
            // Repo files are brought in line with the current attachments before the status is
            // read.
            boolean repoChaged = syncAttachmentInfo(attachInfos, repoId);

            Object status = queryRepoInfo(repoId, (data) -> data.get("status"));
            GaiRepoStatus repoStatus = GaiRepoStatus.keyOf(status + "");
            FGPTASAuditStatus billAuditStatus = FGPTASAuditStatus.keyOf(billAudit.getString("runtimestatus"));
            if (repoStatus == GaiRepoStatus.SUCCESS) {
                log.info(String.format("附件审核%s向量化已完成。", billAuditNo));
                // Any file change, or an earlier NEW or EMBEDDING_PROCESSING state, moves the
                // record on to GPT audit. The caller's finally block saves it, and no wait happens
                // on this path.
                if (repoChaged || FGPTASAuditStatus.NEW == billAuditStatus
                        || FGPTASAuditStatus.EMBEDDING_PROCESSING == billAuditStatus) {
                    billAudit.set("runtimestatus", FGPTASAuditStatus.GPT_AUDIT_PROCESSING.getKey());
                }
                return true;
            } else if (repoStatus == GaiRepoStatus.RUNNING || repoStatus == GaiRepoStatus.NEW) {
                billAudit.set("runtimestatus", FGPTASAuditStatus.EMBEDDING_PROCESSING.getKey());
            } else if (repoStatus == GaiRepoStatus.FAIL) {
                billAudit.set("runtimestatus", FGPTASAuditStatus.EMBEDDING_ERROR.getKey());
            }
        } else {
            // A missing or unparsable repo id becomes 0. The record then keeps no repo, and
            // waitEmbedding returns false with EMBEDDING_ERROR.
            long repoId = NumberUtils.toLong(createRepo(attachInfos, billAudit) + "", 0);
            if (repoId != 0L) {
                DynamicObject repo = BusinessDataServiceHelper.loadSingle(repoId, "gai_repo_info");
                billAudit.set("gairepo", repo);
                billAudit.set("runtimestatus", FGPTASAuditStatus.EMBEDDING_PROCESSING.getKey());
            }
        }

        billAudit = saveRequiresNew(new DynamicObject[] { billAudit })[0];
        DynamicObject config = auditConfig.getDataEntity();
        // Milliseconds, since waitEmbedding sleeps and subtracts elapsed time in ms.
        int timeout = config.getInt("embbeding_timeout");
        return waitEmbedding(billAudit, timeout);
    }

    /**
     * 创建知识库
     *
     * @param attachInfos
     * @param billAudit
     */
    private Object createRepo(List<Map<String, Object>> attachInfos, DynamicObject billAudit) {
        DynamicObject dataEntity = auditConfig.getDataEntity();
        String indexMethod = dataEntity.getString("index_method");
        Map<String, Object> paramsMap = new HashMap<>();
        String billno = billAudit.getString("billno");
        paramsMap.put("desc", "附件审核_" + billno);
        paramsMap.put("indexMethod", indexMethod);
        paramsMap.put("name", "附件审核_" + billno);
        paramsMap.put("type", "qa");
        paramsMap.put("useOrg", getUseOrg(billAudit));
        paramsMap.put("fileInfos", getFileInfos(attachInfos, null));

        String paramJson = SerializationUtils.toJsonString(paramsMap);
        Object[] params = new Object[] { paramJson };
        log.info("调用GaiRagService#createRepo，请求参数" + paramJson);
        Map<String, Object> result = DispatchServiceHelper.invokeBizService("ai",
                "gai",
                "GaiRagService",
                "createRepo",
                params);
        log.info("调用GaiRagService#createRepo，返回结果" + result);
        // A missing status also fails here, because null + "" is "null", which is not blank and
        // does not parse as true.
        if (StringUtils.isNotBlank(result.get("status") + "") && !Boolean.parseBoolean(result.get("status") + "")) {
            throw new RuntimeException("创建知识库失败" + result);
        }
        return result.get("data");
    }

    /**
     * 获取使用人主职所在组织
     *
     * @param billAudit
     */
    private long getUseOrg(DynamicObject billAudit) {
        // Fallback chain: the bill user's main org, then the configured GPT user's main org, then
        // the root org.
        long mainOrg = 0L;
        String userkey = this.auditConfig.getDataEntity().getString("userkey");
        DynamicObject user = QueryServiceHelper.queryOne(entityNumber, userkey,
                new QFilter[] { new QFilter("id", "=", billAudit.getLong("entityid")) });
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(user.getLong(userkey));
        mainOrg = getMainOrg(userIds);
        // 单据的人没有找到主职组织，则获取 机器人的GPT组织
        if (mainOrg == 0L) {
            user = this.auditConfig.getDataEntity().getDynamicObject("fgptasuser");
            userIds = new ArrayList<>(1);
            userIds.add(user.getLong("id"));
            mainOrg = getMainOrg(userIds);
        }
        return mainOrg == 0L ? OrgUnitServiceHelper.getRootOrgId() : mainOrg;
    }

    /**
     * 获取主职组织
     *
     * @param userIds
     * @return
     */
    private long getMainOrg(List<Long> userIds) {
        try {
            List<Map<String, Object>> userPositionList = UserServiceHelper.getPosition(userIds);
            Map<String, Object> userDyo = userPositionList.get(0);
            List<Map<String, Object>> depsMap = (List) userDyo.get("entryentity");
            // Takes the first department whose entry is not a part-time job, or 0 when there is
            // none.
            return depsMap.stream().filter((m) -> !Boolean.parseBoolean(m.get("ispartjob") + "")).map(
                    (m) -> ((DynamicObject) m.get("dpt")).getLong("id"))
                    .findFirst().orElse(0L);
        } catch (Exception e) {
            // Any failure, including an empty position list, yields 0 so the caller can fall back.
            log.error("获取主职失败" + e);
            return 0L;
        }
    }

    /**
     * 数据转换
     *
     * @param attachInfos 附件信息
     * @param excludePaths 需要排除的路径
     * @return
     */
    private List<Map<String, Object>> getFileInfos(List<Map<String, Object>> attachInfos, Set<String> excludePaths) {
        // Returns the given list itself, not a new one, when it is empty.
        if (attachInfos.isEmpty()) {
            return attachInfos;
        }
        List<Map<String, Object>> props = new ArrayList<>(attachInfos.size());
        for (Map<String, Object> attachInfo : attachInfos) {
            Map<String, Object> fileInfo = new HashMap<>(4);
            Object path = attachInfo.get("relativeUrl");
            // A null exclude set keeps every attachment.
            if (excludePaths != null && excludePaths.contains(path)) {
                // 排除在外
                continue;
            }
            fileInfo.put("fileName", attachInfo.get("name"));
            String type = attachInfo.get("type") + "";
            // "txt" in any case is sent as "text". Other types pass through unchanged.
            type = "txt".equalsIgnoreCase(type) ? "text" : type;
            fileInfo.put("fileType", type);
            fileInfo.put("filePath", path);
            fileInfo.put("fileSize", attachInfo.get("size"));
            props.add(fileInfo);
        }
        return props;
    }

    /**
     * 等待同步
     *
     * @param billAudit
     * @param timeout
     * @return true表示可进行下一步，反之不可下一步
     */
    private boolean waitEmbedding(DynamicObject billAudit, int timeout) {
        DynamicObject gaiRepo = billAudit.getDynamicObject("gairepo");
        long start = System.currentTimeMillis();
        // A negative timeout is clamped to 0, so the repo status is still queried once.
        timeout = Math.max(timeout, 0);
        // Stays EMBEDDING_ERROR when the loop ends by timeout, by interrupt, by FAIL, or without a
        // repo.
        FGPTASAuditStatus status = FGPTASAuditStatus.EMBEDDING_ERROR;
        int count = 1;
        Map<String, Object> result = new HashMap<>(8);
        while (gaiRepo != null && timeout >= 0) {
            log.info(String.format("第%s次同步附件审核和知识库状态", count++));
            result = queryRepoInfo(gaiRepo.getPkValue(), (data) -> data);
            GaiRepoStatus gaiRepoStatus = GaiRepoStatus.keyOf(result.get("status") + "");
            if (gaiRepoStatus != null) {
                if (gaiRepoStatus == GaiRepoStatus.SUCCESS) {
                    status = FGPTASAuditStatus.GPT_AUDIT_PROCESSING;
                    billAudit.set("runtimestatus", status.getKey());
                    return true;
                } else if (gaiRepoStatus == GaiRepoStatus.FAIL) {
                    status = FGPTASAuditStatus.EMBEDDING_ERROR;
                    break;
                }
            }
            try {
                // Polls at most every 2 s, and sleeps only what is left near the end. E.g. 5000 ms
                // sleeps 2000, 2000, then about 1000.
                Thread.sleep(Math.min(2000, timeout));
            } catch (InterruptedException e) {
                log.error("同步等待知识库状态的线程被终止", e);
                break;
            }
            long end = System.currentTimeMillis();
            long diff = end - start;
            // Subtracts the real elapsed time, including the remote query, not just the sleep.
            timeout = (int) (timeout - diff);
            start = end;
        }
        log.info(String.format("状态同步结束，附件审核%s状态为%s，结果%s",
                billAudit.getString("billno"), status.name(), result));
        billAudit.set("runtimestatus", status.getKey());
        return false;
    }

    /**
     * 查询知识库文件详细
     *
     * @param repoId
     * @param function
     * @param <T>
     */
    public <T> T queryRepoFilesInfo(Object repoId, Function<List<Map<String, Object>>, T> function) {
        Object[] params = new Object[] { repoId };
        Map<String, Object> result = DispatchServiceHelper.invokeBizService("ai",
                "gai",
                "GaiRagService",
                "queryRepoFilesInfo",
                params);
        if (Boolean.parseBoolean(result.get("status") + "")) {
            // The JSON round trip turns the returned data into a plain List of Maps for the
            // callback.
            List<Map<String, Object>> data = (List<Map<String, Object>>) SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(result.get("data")), List.class);
            return function.apply(data);
        } else {
            log.error("请求GPT平台失败" + SerializationUtils.toJsonString(result));
            // Any status other than true throws, so callers see a failed query as an exception.
            throw new RuntimeException(result.toString());
        }
    }

    /**
     * 查询知识库详细信息
     *
     * @param repoId
     * @param function
     * @param <T>
     */
    public <T> T queryRepoInfo(Object repoId, Function<Map<String, Object>, T> function) {
        Object[] params = new Object[] { repoId };
        Map<String, Object> result = DispatchServiceHelper.invokeBizService("ai",
                "gai",
                "GaiRagService",
                "queryRepoInfo",
                params);
        if (Boolean.parseBoolean(result.get("status") + "")) {
            Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(result.get("data")), Map.class);
            return function.apply(data);
        } else {
            log.error("请求GPT平台失败" + SerializationUtils.toJsonString(result));
            throw new RuntimeException(result.toString());
        }
    }

    /**
     * 附件同步到知识库
     *
     * @param attachInfos
     * @param repoId
     * @return true for changed
     */
    private boolean syncAttachmentInfo(List<Map<String, Object>> attachInfos, long repoId) {
        Set<Long> deleteIds = new HashSet<>(8);
        Set<String> existPaths = new HashSet<>(8);
        boolean changed = false;
        // The callback's return value is ignored. It only fills deleteIds and existPaths.
        queryRepoFilesInfo(repoId, (data) -> {
            for (Map<String, Object> datum : data) {
                long filePK = NumberUtils.toLong(datum.get("fileId") + "", 0);
                String filePath = (String) datum.get("filePath");
                String fileStatus = (String) datum.get("fileStatus");

                boolean needDelete = true;
                for (Map<String, Object> attachInfo : attachInfos) {
                    String relativeUrl = (String) attachInfo.get("relativeUrl");
                    // A blank relativeUrl never matches, so a repo file with such a path is
                    // deleted.
                    if (StringUtils.isNotBlank(relativeUrl) && relativeUrl.equals(filePath)) {
                        needDelete = FAIL_FILE.contains(fileStatus);
                        break;
                    }
                }
                if (needDelete) {
                    deleteIds.add(filePK);
                } else {
                    // Kept paths are excluded from the add step below, so only new attachments are
                    // uploaded.
                    existPaths.add(filePath);
                }
            }
            return null;
        });

        // 需要删除的部分
        if (!deleteIds.isEmpty()) {
            changed = true;
            Map<String, Object> deleteParam = new HashMap<>();
            deleteParam.put("repoId", repoId);
            deleteParam.put("fileIds", deleteIds);
            String deleteJson = SerializationUtils.toJsonString(deleteParam);
            log.info("调用GaiRagService#deleteRepoFiles，请求参数" + deleteJson);
            Object result = DispatchServiceHelper.invokeBizService("ai",
                    "gai",
                    "GaiRagService",
                    "deleteRepoFiles",
                    new Object[] { deleteJson });
            log.info("调用GaiRagService#deleteRepoFiles结束，返回结果" + SerializationUtils.toJsonString(result));
        }
        // Attachments whose repo file was deleted because of a failed status are not in
        // existPaths, so they are added again.
        List<Map<String, Object>> addAttach = getFileInfos(attachInfos, existPaths);
        // 需要添加的部分
        if (!addAttach.isEmpty()) {
            changed = true;
            Map<String, Object> addParam = new HashMap<>();
            addParam.put("repoId", repoId);
            addParam.put("fileInfos", addAttach);
            String addJson = SerializationUtils.toJsonString(addParam);
            log.info("调用GaiRagService#deleteRepoFiles，请求参数" + addJson);
            Object result = DispatchServiceHelper.invokeBizService("ai",
                    "gai",
                    "GaiRagService",
                    "addRepoFiles",
                    new Object[] { addJson });
            log.info("调用GaiRagService#deleteRepoFiles结束，返回结果" + SerializationUtils.toJsonString(result));
        }
        return changed;
    }

    /**
     * 附件审核
     *
     * @return true-成功执行完毕，false-存在失败需重试
     */
    public boolean attachmentAudit(boolean forced) {
        // 1、校验参数
        if (this.billAuditPk == null || StringUtils.isBlank(this.entityNumber) || !configured) {
            log.error(String.format("入参：pks:%s, entityNumber:%s。,是否配置附件审核配置",
                    this.billAuditPk == null ? "null" : this.billAuditPk, this.entityNumber, this.configured));
            return false;
        }

        DynamicObject auditConfig = this.auditConfig.getDataEntity();
        DynamicObject billAudit = BusinessDataServiceHelper.loadSingle(this.billAuditPk,
                EntityMetadataCache.getDataEntityType("fgptas_billaudit"));
        FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(billAudit.getString("runtimestatus"));
        // 非强制时已完成的不再重复执行
        if (!forced && status == FGPTASAuditStatus.SUCCESS) {
            log.info(String.format("附件审核%s已完成，不再进行总结。", this.billAuditPk));
            return true;
        }
        // 知识库未完成向量化则不再进行后续
        DynamicObject gaiRepo = billAudit.getDynamicObject("gairepo");
        Object pkValue = gaiRepo == null ? null : gaiRepo.getPkValue();
        long repoId = NumberUtils.toLong(pkValue + "", 0);
        // Stays true when there is no repo, when the status query fails, or when the repo is not
        // SUCCESS. In those cases the method returns true, so no retry is asked for.
        boolean disable = true;
        if (repoId != 0L) {
            try {
                Object repoStatusKey = queryRepoInfo(repoId, (data) -> data.get("status"));
                GaiRepoStatus repoStatus = GaiRepoStatus.keyOf(repoStatusKey + "");
                // 只有完成状态才可以进行GPT总结
                disable = repoStatus != GaiRepoStatus.SUCCESS;
            } catch (Exception e) {
                log.error(e);
            }
        }
        if (disable) {
            log.error(String.format("%s当前状态%s不能进行GPT总结或者不需要总结。", this.billAuditPk, status.name()));
            return true;
        }

        QFilter qfilter =
                new QFilter("entityobject", "=", this.entityNumber).and(new QFilter("enable", "=", "1"));
        String entityId = billAudit.getString("entityid");
        // Read from the record. This local shadows the field of the same name.
        String entityNumber = billAudit.getString("entityobject.number");

        // Marked and saved in its own transaction before the GPT call, so the in-progress state is
        // stored even if the call runs long.
        billAudit.set("runtimestatus", FGPTASAuditStatus.GPT_AUDIT_PROCESSING.getKey());
        billAudit = saveRequiresNew(new DynamicObject[] { billAudit })[0];
        log.info(String.format("单据%s-%s将发起PT调用", entityId, entityNumber));
        // 进行GPT调用
        int count = 0;
        boolean gptSuccess = false;
        // At most two attempts. The config must still exist and be enabled before each one, so
        // disabling it before the first attempt ends in GPT_ERROR.
        while ((count++ < 2) && QueryServiceHelper.exists("fgptas_auditconfig", qfilter.toArray()) && !gptSuccess) {
            // 进行GPT调用，失败时最多调用2次
            gptSuccess = gptCall(auditConfig, billAudit);
        }
        if (gptSuccess) {
            billAudit.set("runtimestatus", FGPTASAuditStatus.SUCCESS.getKey());
        } else {
            billAudit.set("runtimestatus", FGPTASAuditStatus.GPT_ERROR.getKey());
        }
        // Also stores the output_tag that gptCall set on the record.
        saveRequiresNew(new DynamicObject[] { billAudit });
        return gptSuccess;
    }

    /**
     * GPT附件审核,子类回调
     *
     * @param auditConfig 审核配置
     * @param billAudit 单据审核记录
     * @return
     */
    protected boolean gptCall(DynamicObject auditConfig, DynamicObject billAudit) {
        Object pkValue = billAudit.getPkValue();
        // 提示器
        long promptId = auditConfig.getLong("prompt.id");
        if (promptId == 0L) {
            log.error("单据审核配置表没有配置提示器");
            return false;
        }

        String input = billAudit.getString("element");

        Map<String, String> variableMap = new HashMap<>();

        List<Long> repoIds = Collections.singletonList(billAudit.getLong("gairepo.id"));
        Map<String, Object> params = new HashMap<>();
        // The session id is the audit record pk with a "#pre" suffix.
        params.put("chatSessionId", pkValue + "#pre");
        params.put("promptId", promptId);
        params.put("input", input);
        params.put("varParams", variableMap);
        params.put("repoIds", repoIds);

        String paramJson = SerializationUtils.toJsonString(params);
        String llmValue = syncCallUseDynamicRepo(paramJson);

        if (StringUtils.isBlank(llmValue)) {
            log.error(String.format("GPT开发平台：附件审核-%s的预提问%s得不到回复。", pkValue, input));
            return false;
        }
        // 将返回值写入单据审核表
        billAudit.set("output_tag", llmValue);
        return true;
    }

    /**
     * 同步调用GPT服务-使用动态知识库，该方法会在后台线程执行并等待结果
     *
     * @param paramJson
     * @return
     */
    public String syncCallUseDynamicRepo(String paramJson) {
        // Runs on the shared pool with the current RequestContext passed along. Any error inside
        // the task is logged and turned into null.
        Future<String> waitResult = POOL.submit(() -> {
            try {
                long startTime = System.currentTimeMillis();
                log.info("GPT开发平台：GaiPromptService#syncCallUseDynamicRepo请求参数：" + paramJson);
                Map<String, Object> result = DispatchServiceHelper.invokeBizService(
                        "ai",
                        "gai",
                        "GaiPromptService",
                        "syncCallUseDynamicRepo",
                        new Object[] { paramJson });
                log.warn("GPT开发平台：GaiPromptService#syncCallUseDynamicRepo响应耗时："
                        + (System.currentTimeMillis() - startTime) + "毫秒，响应：" + result);
                boolean gptSuccess = (Boolean) result.get("status");
                Map<String, Object> data = (Map<String, Object>) result.get("data");
                if (gptSuccess && data != null && StringUtils.isNotBlank(data.get("llmValue") + "")) {
                    return data.get("llmValue") + "";
                }
                return null;
            } catch (Exception e1) {
                log.error("GPT开发平台：GaiPromptService#syncCallUseDynamicRepo异常:", e1);
                return null;
            }
        }, RequestContext.get());
        try {
            // Blocks without a time limit until the pool task finishes.
            return waitResult.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 在新事务中保存单据，失败时回滚该事务
     *
     * @param audits 审核单据
     * @return 已存库的单据
     */
    public static DynamicObject[] saveRequiresNew(DynamicObject[] audits) {
        try (TXHandle h = TX.requiresNew("kd.fi.fgptas.business.audit.AuditHelper.createAudit")) {
            try {
                return SaveServiceHelper.save(audits);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                h.markRollback();
                throw e;
            }
        }
    }

}
