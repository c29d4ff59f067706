/*
 * Shows a bill's GPT attachment-audit result in a sidebar form. preOpenForm checks the current
 * user's license group and reads the bill's entity number and id from custom params. afterBindData
 * and click first pass isAgreePrivacy. The audit record in fgptas_billaudit is then looked up and
 * its id cached, and the form either renders the stored output text or is replaced by the
 * fgptas_no_audit_show status page. Privacy dialogs and status pages report back through
 * closedCallBack, which uses the action ids to decide whether to reopen a status page, open
 * another dialog or refresh.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fgptas.business.audit.AuditConfig;
import kd.fi.fgptas.business.audit.FGPTASAuditStatus;
import kd.fi.fgptas.common.utils.PrivacyUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * @description 附件审核单据界面侧边栏
 */
public class AttachmentAuditPlugin extends AbstractFormPlugin {
    private static final Log log = LogFactory.getLog(AttachmentAuditPlugin.class);

    private static final String RESOURCE = "fi-fgptas-formplugin";

    /**
     * 附件审核自定义控件标识关键字
     */
    private static final String KEY_ATTACHMENT_ANALYSIS = "attachment_custom_ctrl";
    /**
     * Button keys registered in registerListener and dispatched by key in click.
     */
    public static final String BTN_FILE_CHAT = "chat";
    public static final String BTN_SUMMARIZE = "resummarize";

    /**
     * These two param keys also serve as the field names of the QFilter in
     * showAttachmentAuditFlex, so they must match fields of fgptas_billaudit.
     */
    public static final String PARA_ENTITY_ID = "entityid";
    public static final String PARA_ENTITY_OBJECT = "entityobject";

    /**
     * Custom param that tells fgptas_no_audit_show which FGPTASAuditStatus key to display.
     */
    public static final String PARA_STATUS_KEY = "statusKey";
    /**
     * Holds the raw, unescaped output_tag text; openSideBar sends it to the sidebar as the
     * assistant content.
     */
    private static final String CACHE_ANALYSIS_DATA = "analysis_data";
    /**
     * 当前页面缓存里的单据编码
     */
    private static final String CACHE_ENTITY_NUMBER = "entity_number";
    /**
     * Page cache key for the audit record id as a decimal string; it is written to this page and
     * possibly to the parent page, and read by click.
     */
    public static final String CACHE_BILL_AUDIT = "gpt.bill_audit";
    /**
     * The three gpt.* keys are filled in click before openSideBar copies this page cache to the
     * root view.
     */
    public static final String CACHE_GPT_BILL_ID = "gpt.billId";
    public static final String CACHE_GPT_ENTITY_NUMBER = "gpt.entityNumber";
    public static final String CACHE_GPT_USER_ID = "gpt.userId";
    /**
     * Flag in the parent page cache; the record id is written back there only when its value is
     * the string "true".
     */
    public static final String CACHE_NEED_BILL_AUDIT = "gpt.needBillAudit";
    @Deprecated
    private static final String CLICK_LINK = "clickLink";
    /**
     * Format templates whose %s receives already escaped text, so the style wrapper stays the only
     * raw markup.
     */
    private static final String TEXT_HTML_STYLE = "<div style='font-family: MicrosoftYaHei;font-size: 14px;color: #212121;letter-spacing: 0;line-height: 24px;font-weight: 400;'>%s</div>";
    private static final String TIP_HTML_STYLE = "<div style='font-family: MicrosoftYaHei;font-size: 12px;color: #999999;letter-spacing: 0;line-height: 18px;font-weight: 400;'>%s</div>";

    /**
     * 当前渲染的单据编码
     */
    private String entityNumber;
    /**
     * 当前渲染单据的主键
     */
    private long entityId;
    /**
     * Action ids for close callbacks, matched in closedCallBack to decide what follows a dialog or
     * status page.
     */
    private static final String CLOSEFSP = "closefsp";

    private static final String PRICACYtIPFSP = "pricacytipfsp";
    private static final String NOAUDITAGREEPRIVACY = "noauditagreeprivacy";

    /**
     * Cancels opening with the license message when the user is not in the checked license group;
     * otherwise it reads the bill params into the fields.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        long currUserId = RequestContext.get().getCurrUserId();
        LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkUserInGroup(currUserId, 618L);
        if (!licenseCheckResult.getHasLicense()) {
            e.setCancel(true);
            e.setCancelMessage(licenseCheckResult.getMsg());
            return;
        }
        FormShowParameter fsp = e.getFormShowParameter();
        entityNumber = (String) fsp.getCustomParam(PARA_ENTITY_OBJECT);
        // A missing param becomes the string "null", which NumberUtils.toLong turns into 0 instead
        // of throwing.
        entityId = NumberUtils.toLong(fsp.getCustomParam(PARA_ENTITY_ID) + "");

    }

    /**
     * Reads the same custom params into the fields again, so that click, closedCallBack and
     * isAgreePrivacy pass the right bill to the forms they open.
     */
    @Override
    public void initialize() {
        FormShowParameter fsp = this.getView().getFormShowParameter();
        entityNumber = (String) fsp.getCustomParam(PARA_ENTITY_OBJECT);
        entityId = NumberUtils.toLong(fsp.getCustomParam(PARA_ENTITY_ID) + "");
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTN_FILE_CHAT, BTN_SUMMARIZE);
    }

    /**
     * When the privacy check fails, isAgreePrivacy has already shown its message, dialog or status
     * page, so nothing is rendered here.
     */
    @Override
    public void afterBindData(EventObject e) {
        Boolean canNext = isAgreePrivacy();
        if (!canNext) {
            return;
        }
        showAttachmentAuditFlex();
    }

    /**
     * The privacy check runs again before any button acts, so neither action can bypass agreement.
     */
    @Override
    public void click(EventObject evt) {
        Boolean canNext = isAgreePrivacy();
        if (!canNext) {
            return;
        }
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();

        String billAuditIdStr = this.getPageCache().get(CACHE_BILL_AUDIT);
        // A blank cache yields id 0; the chat path still opens the sidebar with 0, while the
        // summarize path stops below.
        long id = StringUtils.isBlank(billAuditIdStr) ? 0L : Long.parseLong(billAuditIdStr);

        switch (key) {
            case BTN_FILE_CHAT:
                // 将chat中相应参数传递到缓存中
                Map<String, String> cache = new HashMap<>(3);
                // Values are concatenated with "" so a null param is stored as "null" and not
                // dropped.
                cache.put(CACHE_GPT_BILL_ID, getView().getFormShowParameter().getCustomParam(PARA_ENTITY_ID) + "");
                cache.put(CACHE_GPT_ENTITY_NUMBER, getView().getFormShowParameter().getCustomParam(PARA_ENTITY_OBJECT) + "");
                cache.put(CACHE_GPT_USER_ID, RequestContext.get().getCurrUserId() + "");

                // saveChanges must run before openSideBar, which reads this cache and copies all
                // of it into the root view's cache.
                this.getPageCache().put(cache);
                this.getPageCache().saveChanges();
                openSideBar(id);
                break;
            case BTN_SUMMARIZE:
                // 重置审核状态并重新发起异步审核
                if (StringUtils.isBlank(billAuditIdStr)) {
                    String tip = ResManager.loadKDString("页面缓存丢失，请重新打开单据。", "AttachmentAuditPlugin_3", RESOURCE);
                    getView().showErrorNotification(tip);
                    return;
                }
                DynamicObject dyo = BusinessDataServiceHelper.loadSingle("fgptas_billaudit", "runtimestatus", new QFilter[]{new QFilter("id", "=", id)});
                // Status is set to EMBEDDING_PROCESSING and saved before the async audit is
                // dispatched, so the status page shown next and any reload see it as in progress.
                dyo.set("runtimestatus", FGPTASAuditStatus.EMBEDDING_PROCESSING.getKey());
                SaveServiceHelper.update(dyo);

                Object[] param = {entityNumber, entityId, Boolean.FALSE};
                DispatchServiceHelper.invokeBizService("fi", "fgptas", "BillAuditService", "gptAuditAsync", param);
                // The current form is replaced in place by the status page with the same
                // processing status and bill params.
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("fgptas_no_audit_show");
                fsp.setCustomParam(PARA_STATUS_KEY, FGPTASAuditStatus.EMBEDDING_PROCESSING.getKey());
                fsp.setCustomParam(PARA_ENTITY_ID, entityId);
                fsp.setCustomParam(PARA_ENTITY_OBJECT, entityNumber);
                fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
                getView().showForm(fsp);
                break;
            default:
                break;
        }
    }

    /**
     * For CLOSEFSP and PRICACYtIPFSP, blank return data means the dialog closed without agreement,
     * and the PRICACY_ERROR status page opens with a NOAUDITAGREEPRIVACY callback. For
     * NOAUDITAGREEPRIVACY, the form refreshes only when data comes back.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (CLOSEFSP.equals(actionId)) {

            if (StringUtils.isBlank((Object) closedCallBackEvent.getReturnData())) {
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("fgptas_no_audit_show");
                fsp.setCustomParam(PARA_STATUS_KEY, FGPTASAuditStatus.PRICACY_ERROR.getKey());
                fsp.setCustomParam(PARA_ENTITY_ID, entityId);
                fsp.setCustomParam(PARA_ENTITY_OBJECT, entityNumber);
                fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
                fsp.setCloseCallBack(new CloseCallBack(this, NOAUDITAGREEPRIVACY));
                getView().showForm(fsp);
                return;
            }
            // Refreshing rebinds the form, so afterBindData runs the privacy check and rendering
            // again.
            this.getView().invokeOperation("refresh");
        } else if (PRICACYtIPFSP.equals(actionId)) {
            if (StringUtils.isBlank((Object) closedCallBackEvent.getReturnData())) {
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("fgptas_no_audit_show");
                fsp.setCustomParam(PARA_STATUS_KEY, FGPTASAuditStatus.PRICACY_ERROR.getKey());
                fsp.setCustomParam(PARA_ENTITY_ID, entityId);
                fsp.setCustomParam(PARA_ENTITY_OBJECT, entityNumber);
                fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
                fsp.setCloseCallBack(new CloseCallBack(this, NOAUDITAGREEPRIVACY));
                getView().showForm(fsp);
            } else {
                // Non-blank data from the tip page leads on to the per-user agreement dialog,
                // whose close comes back as CLOSEFSP.
                openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
            }
        } else if (NOAUDITAGREEPRIVACY.equals(actionId)) {
            if (StringUtils.isBlank((Object) closedCallBackEvent.getReturnData())) {
                return;
            }
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 展示附件审核界面
     */
    private void showAttachmentAuditFlex() {
        // Long.parseLong is used here, so a missing or non-numeric id throws NumberFormatException
        // rather than becoming 0 as in the fields.
        long entityId = Long.parseLong(getView().getFormShowParameter().getCustomParam(PARA_ENTITY_ID) + "");
        String entityNumber = (String) getView().getFormShowParameter().getCustomParam(PARA_ENTITY_OBJECT);
        QFilter[] qFilters = {new QFilter(PARA_ENTITY_ID, "=", entityId), new QFilter(PARA_ENTITY_OBJECT, "=", entityNumber)};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("fgptas_billaudit", qFilters);
        FGPTASAuditStatus status;
        // No audit record for this bill is treated as a configuration error.
        if (dynamicObject == null) {
            status = FGPTASAuditStatus.FGPTAS_CONFIG_ERROR;
        } else {
            // 将单据审核记录的id放入自己的缓存中
            this.getPageCache().put(CACHE_BILL_AUDIT, dynamicObject.getLong("id") + "");
            //回写父单据缓存，用于子单据审核失败时重新解析
            String parentPage = this.getView().getFormShowParameter().getParentPageId();
            SessionManager current = SessionManager.getCurrent();
            if (current.existView(parentPage)) {
                IPageCache pageCache = current.getPageCache(parentPage);
                if (StringUtils.equals("true", pageCache.get(CACHE_NEED_BILL_AUDIT))) {
                    pageCache.put(CACHE_BILL_AUDIT, dynamicObject.getLong("id") + "");
                    pageCache.saveChanges();
                }
            }
            String key = dynamicObject.getString("runtimestatus");
            status = FGPTASAuditStatus.keyOf(key);
            // A runtimestatus key that keyOf does not recognise also falls back to the
            // configuration error status.
            status = status == null ? FGPTASAuditStatus.FGPTAS_CONFIG_ERROR : status;
        }

        // Only SUCCESS renders the summary; every other status opens the status page with that
        // status key.
        switch (status) {
            case SUCCESS:
                showSummary(dynamicObject);
                break;
            default:
                // 展示不可用页面提示
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("fgptas_no_audit_show");
                fsp.setCustomParam(PARA_STATUS_KEY, status.getKey());
                fsp.setCustomParam(PARA_ENTITY_ID, entityId);
                fsp.setCustomParam(PARA_ENTITY_OBJECT, entityNumber);
                fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
                getView().showForm(fsp);
                break;
        }

    }

    /**
     * Caches the raw text before escaping it, then sends the custom control a setData call whose
     * value is the styled tip, a line break and the styled, escaped summary.
     */
    private void showSummary(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return;
        }
        String summary = dynamicObject.getString("output_tag");
        this.getPageCache().put(CACHE_ANALYSIS_DATA, summary);
        summary = renderText(summary);
        CustomControl control = this.getView().getControl(KEY_ATTACHMENT_ANALYSIS);
        Map<String, String> map = new HashMap<>();
        map.put("methodName", "setData");
        String tip = ResManager.loadKDString("以下内容通过GPT分析生成，请结合您的经验进行使用",
                "AttachmentAuditPlugin_4", RESOURCE) + "\n";
        map.put("value", String.format(TIP_HTML_STYLE, tip) + "</br>" + String.format(TEXT_HTML_STYLE, summary));
        control.setData(map);
    }

    /**
     * Escapes first and then replaces newlines, so the inserted </br> tags stay markup; for
     * example "a<b\nc" becomes "a&lt;b</br>c".
     */
    private String renderText(String outputTag) {
        return StringEscapeUtils.escapeHtml4(outputTag).replace("\n", "</br>");
    }

    /**
     * Works on the main view when there is one, so the GPT task is bound to the root page id. The
     * process id comes from the audit configuration of the current entity number.
     */
    private void openSideBar(long id) {
        IFormView mainView = this.getView().getMainView();
        IFormView view = mainView == null ? this.getView() : mainView;
        String rootPageId = view.getPageId();
        // Copies every entry of this page's cache, including the gpt.* values and analysis data,
        // into the target view's cache.
        view.getPageCache().put(this.getView().getPageCache().getAll());
        String assistant = Optional.ofNullable(this.getView().getPageCache().get(CACHE_ANALYSIS_DATA)).orElse("");
        DynamicObject config = new AuditConfig(entityNumber).getDataEntity();
        // 在侧边栏打开该单据配置的GPT任务
        long process = 0;
        // The assignment runs only when config is non-null, so with no config the tip ends in "0",
        // and a zero process id gives the same tip.
        if (config != null && (process = config.getLong("process.id")) != 0) {
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "selectProcessInSideBar", new Object[]{process, rootPageId, assistant});
        } else {
            //如果未找到相应的process则提示
            String tip = ResManager.loadKDString("审核要素配置未初始化或未设置GPT任务:",
                    "AttachmentAuditPlugin_1", RESOURCE);
            this.getView().showTipNotification(tip + process);
        }
    }

    /**
     * 是否同意gpt隐私协议,
     * true 同意
     * false 不同意
     */
    private Boolean isAgreePrivacy() {
        // The checks run in order. A request error shows an error. An admin whose tenant has not
        // agreed gets the tenant dialog. A non-admin in that case is told to contact the admin. A
        // missing user agreement after tenant agreement shows the CURR_PRICACY_ERROR status page.
        // Only when none of these applies does it return true.
        Map<String, Boolean> agreePrivacy = PrivacyUtil.isAgreePrivacy();
        if (agreePrivacy.get("error")) {
            this.getView().showErrorNotification("请求GPT开发平台协议出错");
            return false;
        }
        if (agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            openDialog("gai_privacy_agreement", "tenantAgreement", CLOSEFSP);
            return false;
        }

        if (!agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            // 非管理员租户,提示联系管理员签署协议
            this.getView().showMessage(ResManager.loadKDString("您的企业还未签署苍穹GPT服务协议，请联系管理员进行签署。", "PrivacyTipPlugin_4", RESOURCE));
            return false;
        }

        if (agreePrivacy.get("adminAgree") && !agreePrivacy.get("userAgree")) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("fgptas_no_audit_show");
            fsp.setCustomParam(PARA_STATUS_KEY, FGPTASAuditStatus.CURR_PRICACY_ERROR.getKey());
            fsp.setCustomParam(PARA_ENTITY_ID, entityId);
            fsp.setCustomParam(PARA_ENTITY_OBJECT, entityNumber);
            fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
            getView().showForm(fsp);
            return false;
        }
        return true;
    }

    /**
     * Marks showAgreement in the page cache, then opens the given agreement form as a modal. Its
     * close is routed back through closedCallBack with the given action id.
     */
    public void openDialog(String dialogType, String agreeType, String actionId) {
        this.getView().getPageCache().put("showAgreement", "true");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(dialogType);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("agreementType", agreeType);
        fsp.setCustomParam("htmlTip", ResManager.loadKDString("很抱歉！您未签署GPT隐私政策，无法使用附件审核功能", "PrivacyTipPlugin_1", RESOURCE));
        fsp.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(fsp);
    }


}
