/*
 * Handles assistant chat actions for attachment review by finding the knowledge repository behind
 * a bill's analysis. Only `BILL_AUDIT_CHAT` is handled: `doChat` takes `PAGE_ID` from the request,
 * and from that page's cache reads the bill, analysis, entity and user values stored under
 * `AttachmentAuditPlugin` keys. It then loads the analysis record and returns its repository ID as
 * `repoIds`. Failures come back as a map with status "error" and a message, and other actions get
 * an empty map.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.business.audit.AuditConfig;
import kd.fi.fgptas.business.audit.FGPTASAuditHelper;
import kd.fi.fgptas.common.enums.SkillTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 审核聊天的action，负责通过ai助手（单据审核）对话窗口中的操作，进行获取页面数据，及相关服务处理
 *
 */
public class AuditChatAction implements IGPTAction {

    // 单据审核
    private static final String BILL_AUDIT_CHAT = "BILL_AUDIT_CHAT";
    // 用户输入
    private static final String USER_INPUT = "USER_INPUT";

    private static final Log log = LogFactory.getLog(AuditChatAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        // Every call is logged with its full parameter map serialized as JSON.
        log.info(String.format("action:%s, params:%s", action, SerializationUtils.toJsonString(params)));
        // An access record for the attachment review skill is written for every call, including
        // unrecognized actions.
        GPTSkillAccesslogHelper.accesslog(SkillTypeEnum.ATTACHMENT_REVIEW.getCode());
        // Stays empty for any action other than `BILL_AUDIT_CHAT`.
        Map<String, String> nextRequest = new HashMap<>(2);
        switch (action) {
            case BILL_AUDIT_CHAT:
                try {
                    nextRequest = doChat(params);
                } catch (Exception e) {
                    // Any exception from `doChat` becomes an error response with the exception
                    // message appended to a translated prefix.
                    log.error(e);
                    nextRequest.put("status", "error");
                    nextRequest.put("msg", ResManager.loadKDString("系统错误：", "AuditChatAction_0",
                            "fi-fgptas-formplugin") + e.getMessage());
                }
                break;
            default:
                break;
        }
        return nextRequest;
    }

    private Map<String, String> doChat(Map<String, String> params) {
        // 页面ID
        String pageId = params.get("PAGE_ID");
        // 响应对象
        Map<String, String> nextRequest = new HashMap<>(2);
        // The response starts as a session-expired error, and every early return below sends it;
        // only the success path builds a new map.
        nextRequest.put("status", "error");
        nextRequest.put("msg", ResManager.loadKDString("当前会话已失效，请重新发起。", "AuditChatAction_1",
                "fi-fgptas-formplugin"));
        // 页面已失效则直接返回
        if (!SessionManager.getCurrent().existView(pageId)) {
            log.warn(String.format("页面%s已失效，请重新发起对话或者回到发起询问的页面。", pageId));
            // Replaces the default message with one naming the missing page ID.
            nextRequest.put("msg", String.format("页面%s已失效，请重新发起对话或者回到发起询问的页面。", pageId));
            return nextRequest;
        }
        // 获取页面缓存
        IPageCache pageCache = SessionManager.getCurrent().getViewNoPlugin(pageId).getPageCache();
        if (pageCache == null) {
            log.warn(String.format("页面%s已失效，请重新发起对话或者回到发起询问的页面。", pageId));
            nextRequest.put("msg", String.format("页面%s已失效，请重新发起对话或者回到发起询问的页面。", pageId));
            return nextRequest;
        }
        // 单据id
        String billId = pageCache.get(AttachmentAuditPlugin.CACHE_GPT_BILL_ID);
        // 附件分析id
        String billAuditId = pageCache.get(AttachmentAuditPlugin.CACHE_BILL_AUDIT);
        // 单据实体
        String entityNumber = pageCache.get(AttachmentAuditPlugin.CACHE_GPT_ENTITY_NUMBER);
        // These four cached values are required; a blank one returns the default error.
        String userIdCache = pageCache.get(AttachmentAuditPlugin.CACHE_GPT_USER_ID);
        // 用户输入
        String input = params.get(USER_INPUT);
        // 打印日志
        log.info(String.format("doChat: billId-%s, entityNumber-%s, userId-%s", billId, entityNumber, userIdCache));
        // 数据不可用
        boolean anyBlank = StringUtils.isAnyBlank(billId, billAuditId, entityNumber, userIdCache);
        // 直接返回
        if (anyBlank) {
            return nextRequest;
        }
        // Loads the audit configuration for the entity read from the cache.
        FGPTASAuditHelper helper = new FGPTASAuditHelper(entityNumber);
        AuditConfig auditConfig = helper.getAuditConfig();
        DynamicObject dataEntity = auditConfig.getDataEntity();
        long promptId = dataEntity.getLong("prompt.id");

        // 查询附件分析对应的知识库id
        DynamicObject billAudit = QueryServiceHelper.queryOne("fgptas_billaudit", "gairepo.id",
                new QFilter("id", "=", NumberUtils.toLong(billAuditId)).toArray());
        // No analysis record with that ID returns the default error; a non-numeric cached ID is
        // converted to 0 by `toLong` before querying.
        if (billAudit == null) {
            return nextRequest;
        }
        log.info(String.format("queryOne: gairepo.id-%s", billAudit.getLong("gairepo.id")));
        Map<String, String> p = new HashMap<>(4);
        // Joining a one-element set gives the single ID as plain text, e.g. 123 becomes "123".
        p.put("repoIds", StringUtils.join(Collections.singleton(billAudit.getLong("gairepo.id")), ","));

        // The success map holds only `repoIds`; the error status and message preset earlier are
        // not carried over.
        return p;
    }
}
