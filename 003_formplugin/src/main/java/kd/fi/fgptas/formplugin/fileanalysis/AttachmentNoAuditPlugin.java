/*
 * Shows the placeholder page for a bill whose attachment analysis has not produced a result, and
 * guides the user toward running it. `initialize` reads the entity ID, entity object and status
 * key from the custom parameters and binds the controls. `afterBindData` then switches on the
 * status to one of the `show*` methods. While processing, an `AuditProgressTask` is given this
 * page's ID and runs on a shared pool. `onProgress` reads the progress and status entries from the
 * page cache, and once the status leaves processing it writes it back and reruns `afterBindData`.
 * Retry and privacy buttons pass through the privacy check and dialog close callbacks, and success
 * replaces the page with the result form.
 */
package kd.fi.fgptas.formplugin.fileanalysis;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.fgptas.business.audit.AuditConfig;
import kd.fi.fgptas.business.audit.AuditProgressTask;
import kd.fi.fgptas.business.audit.FGPTASAuditStatus;
import kd.fi.fgptas.common.utils.PrivacyUtil;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 用于展示单据未进行附件分析时的相关提示，
 * 以及进行引导使用人进行分析
 */
public class AttachmentNoAuditPlugin extends AbstractFormPlugin implements ProgresssListener  {

    // 缓存上次重试的key
    private static final String CACHE_LAST_RETRY_KEY = "CACHE_LAST_RETRY_KEY";

    // 单据实体ID
    private Long entityId;
    // 单据实体标识
    private String entityObject;

    // 进度条
    private ProgressBar progressBar;
    // 图片
    private Image image;
    // 消息
    private Label msg;
    // 进度百分比
    private Label progressBarText;

    /**
     * Resource project name passed to every `ResManager.loadKDString` call in this class.
     */
    private static final String RESOURCE = "fi-fgptas-formplugin";

    /**
     * Static, so every instance of this plugin shares these two threads; progress tasks from many
     * open pages queue behind each other.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("GPT_AUDIT_PROCESS", 2);

    // 图片
    private static final String AP_IMAGE = "imageap";

    // 附件分析中
    private static final String IMAGE_PROCESSING = "/images/pc/emotion/cwy_fjsh.png";
    // 无可分析附件
    private static final String IMAGE_NO_ATTACH = "/images/pc/emotion/cwy_wfj.png";
    // 分析出错
    private static final String IMAGE_ERROR = "/kingdee/fi/images/pc/fgptas/cwy_dataerror.png";

    // 消息
    private static final String AP_MSG = "msgap";

    // 进度条
    private static final String AP_PROGRESS_BAR = "progressbarap";
    // 进度条百分比
    private static final String AP_PROGRESS_BAR_TEXT = "progressbartextap";

    // 重试按钮
    private static final String AP_RETRY = "retryap";
    // 无可分析附件按钮
    private static final String AP_NO_ATTACHMENT = "noattachmentap";
    // 隐私协议按钮
    private static final String AP_PRIVACY_BTN = "privacybtn";

    // 缓存-进度
    private static final String CACHE_PROGRESS = "progress";
    // 缓存-附件审核状态
    private static final String CACHE_RUNTIME_STATUS = "runtimestatus";
    // 审核异常
    private static final String CACHE_ERROR_NOTIFICATION = "ErrorNotification";

    public static final String CUSTOM_ERROR_MSG = "tip";

    /**
     * Close callback action IDs that `closedCallBack` compares against to tell which dialog has
     * just closed.
     */
    private static final String CLOSEFSP = "closefsp";
    private static final String PRICACYtIPFSP = "pricacytipfsp";

    @Override
    public void initialize() {
        // All three parameters are required; if any is missing the view is closed before any
        // control is bound or any listener added.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object entityId = customParams.get(AttachmentAuditPlugin.PARA_ENTITY_ID);
        Object entityObject = customParams.get(AttachmentAuditPlugin.PARA_ENTITY_OBJECT);
        // 审核状态
        String statusKey = (String) customParams.get(AttachmentAuditPlugin.PARA_STATUS_KEY);
        // A missing status key is rejected here, whereas an unknown but present key is accepted
        // and later handled by `afterBindData`.
        if (statusKey == null || entityObject == null || entityId == null) {
            getView().showTipNotification(ResManager.loadKDString("附件审核参数缺失。",
                    "AttachmentNoAuditPlugin_3", RESOURCE));
            getView().close();
            return;
        }
        // Concatenating with "" lets the ID arrive as a `Long`, `Integer` or `String` (e.g. 123L
        // or "123" both become 123); a non-numeric value throws `NumberFormatException`.
        this.entityId = Long.parseLong(entityId + "");
        this.entityObject = (String) entityObject;
        // 按钮
        addClickListeners(AP_RETRY, AP_PRIVACY_BTN);
        // 进度条
        progressBar = this.getView().getControl(AP_PROGRESS_BAR);
        // Registering this plugin as listener makes the progress bar call `onProgress` on each
        // tick while it runs.
        progressBar.addProgressListener(this);
        // 图片
        image = this.getView().getControl(AP_IMAGE);
        // 消息
        msg = this.getView().getControl(AP_MSG);
        // 进度条百分比
        progressBarText = this.getView().getControl(AP_PROGRESS_BAR_TEXT);
    }

    /**
     * Runs on first display and again after every `updateView` and every finished progress cycle,
     * so changing the status parameter and rebinding is how this page switches state.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 处理状态
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // 审核状态
        String statusKey = (String) customParams.get(AttachmentAuditPlugin.PARA_STATUS_KEY);
        // An unknown key gives null, which is shown as the configuration-error retry state
        // (`setRetryTip` treats null like `FGPTAS_CONFIG_ERROR`).
        FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(statusKey);
        if (status == null) {
            showRetry(null);
            return;
        }
        switch (status) {
            case NO_ATTACHMENT:
                showNoAttachment();
                break;
            case EMBEDDING_PROCESSING:
            case GPT_AUDIT_PROCESSING:
                showProcess();
                break;
            // Both privacy statuses go to the same method, which decides from the status whether
            // the privacy button is offered.
            case PRICACY_ERROR:
                showUserPrivacy(status);
                break;
            case CURR_PRICACY_ERROR:
                showUserPrivacy(status);
                break;
            case GPT_ERROR:
            case NEW:
            case EMBEDDING_ERROR:
            case FGPTAS_CONFIG_ERROR:
                showRetry(status);
                break;
            case SUCCESS:
                showSuccess();
                break;
            // Any status not listed leaves the controls as they already are.
            default:

        }
    }

    @Override
    public void click(EventObject evt) {
        Control ap = (Control) evt.getSource();
        String id = ap.getKey();
        // Retry proceeds only when `isAgreePrivacy` returns true; otherwise that method has
        // already opened a dialog, shown a message or refreshed the view.
        if(AP_RETRY.equals(id)) {
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            String statusKey = (String) customParams.get(AttachmentAuditPlugin.PARA_STATUS_KEY);
            FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(statusKey);
            Boolean isAgreePrivacy = isAgreePrivacy();
            if (isAgreePrivacy) {
                doRetry();
            }
        } else if (AP_PRIVACY_BTN.equals(id)) {
            // Closing the user agreement dialog comes back to `closedCallBack` under `CLOSEFSP`.
            openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (CLOSEFSP.equals(actionId)) {
            // Blank return data means the dialog was closed without a result, so the page stays
            // unchanged.
            if (StringUtils.isBlank(closedCallBackEvent.getReturnData())) {
                return;
            }
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            String statusKey = (String) customParams.get(AttachmentAuditPlugin.PARA_STATUS_KEY);
            FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(statusKey);
            // 隐私出错重试
            if (FGPTASAuditStatus.PRICACY_ERROR == status) {
                doRetry();
                return;
            }
            // 重新加载本页面
            showSuccess();
        } else if (PRICACYtIPFSP.equals(actionId)) {
            // This dialog, once answered, leads on to the user agreement dialog, whose close
            // returns under `CLOSEFSP`.
            if (StringUtils.isBlank(closedCallBackEvent.getReturnData())) {
                return;
            }
            openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
        }
    }

    /**
     * 重试
     */
    private void doRetry() {
        // 重新调用接口(参数1：单据标识;参数2:单据实体ID;参数3:固定为false)
        Object[] param = {entityObject, entityId, Boolean.FALSE};
        // The service returns whether the audit could be started. True becomes
        // `EMBEDDING_PROCESSING`, so the rebind shows the progress state. False becomes
        // `FGPTAS_CONFIG_ERROR`, so the rebind shows the retry state.
        boolean configSuccess = (boolean) DispatchServiceHelper.invokeBizService("fi",
                "fgptas", "BillAuditService", "gptAuditAsync", param);
        String statusString = configSuccess ? FGPTASAuditStatus.EMBEDDING_PROCESSING.getKey() : FGPTASAuditStatus.FGPTAS_CONFIG_ERROR.getKey();
        // 重新刷新本界面
        FormShowParameter fsp = this.getView().getFormShowParameter();
        fsp.setCustomParam(AttachmentAuditPlugin.PARA_STATUS_KEY, statusString);
        // Rebinding makes `afterBindData` read the status just stored in the custom parameters.
        this.getView().updateView();
    }

    /**
     * 分析失败的时候展示的框
     */
    private void showRetry(FGPTASAuditStatus status) {
        // 打开重试按钮
        this.getView().setVisible(Boolean.TRUE, AP_RETRY);
        // 关闭其它
        this.getView().setVisible(Boolean.FALSE, AP_PROGRESS_BAR, AP_NO_ATTACHMENT, AP_PROGRESS_BAR_TEXT, AP_PRIVACY_BTN);
        // 设置图片
        image.setUrl(IMAGE_ERROR);
        // 设置提示语
        this.setRetryTip(status);
        // 进度条停止
        progressBar.stop();
    }

    /**
     * 设置分析失败时的提示语
     */
    private void setRetryTip(FGPTASAuditStatus status) {
        // Default text kept for `GPT_ERROR`, `NEW` and `EMBEDDING_ERROR`.
        String tip = ResManager.loadKDString("附件分析出错，请点击重试",
                "AttachmentNoAuditPlugin_0", RESOURCE);
        // 上次重试的原因
        String lastKey = this.getPageCache().get(CACHE_LAST_RETRY_KEY);
        // 状态未知或者FGPTAS配置异常
        if (status == null || status == FGPTASAuditStatus.FGPTAS_CONFIG_ERROR) {
            // Unknown status and configuration error both get the configuration text.
            tip = ResManager.loadKDString("根据单据类型和规则，找不到有效的附件审核要素，请联系管理员重新配置",
                    "AttachmentNoAuditPlugin_4", RESOURCE);
            // 上次重试的key，且为同一原因
            if (lastKey != null && status == FGPTASAuditStatus.keyOf(lastKey)) {
                // The extra notification appears only when this page last showed the same
                // configuration error, e.g. a retry that fails again the same way; the first
                // display shows only the tip.
                this.getView().showErrorNotification(ResManager.loadKDString("根据单据类型和规则，找不到有效的附件审核要素。",
                        "AttachmentNoAuditPlugin_5", RESOURCE));
            }
        }
        if (status == null) {
            // The status just shown is cached so the next call can tell whether it is a repeat.
            this.getPageCache().remove(CACHE_LAST_RETRY_KEY);
        } else {
            this.getPageCache().put(CACHE_LAST_RETRY_KEY, status.getKey());
        }
        // 设置提示语
        msg.setText(tip);
    }

    /**
     * 隐私协议错误，需要用户进行签订后点击重试
     */
    private void showUserPrivacy(FGPTASAuditStatus status) {
        // `PRICACY_ERROR` is caused by the configured background user, so only retry is offered;
        // the other case concerns the current user and also offers the privacy button.
        if (FGPTASAuditStatus.PRICACY_ERROR .getKey().equals(status.getKey())) {
            // 打开重试按钮
            this.getView().setVisible(Boolean.TRUE, AP_RETRY);
            // 关闭其它
            this.getView().setVisible(Boolean.FALSE, AP_PROGRESS_BAR, AP_NO_ATTACHMENT, AP_PROGRESS_BAR_TEXT, AP_PRIVACY_BTN);
        } else {
            // 打开重试和隐私协议按钮
            this.getView().setVisible(Boolean.TRUE, AP_RETRY, AP_PRIVACY_BTN);
            // 关闭其它
            this.getView().setVisible(Boolean.FALSE, AP_PROGRESS_BAR, AP_NO_ATTACHMENT, AP_PROGRESS_BAR_TEXT);
        }
        // 设置图片
        image.setUrl(IMAGE_ERROR);
        // 设置提示语
        setPrivacyTip(status);
        // 进度条停止
        progressBar.stop();
    }

    /**
     * 设置隐私协议错误时的提示语
     */
    private void setPrivacyTip(FGPTASAuditStatus status) {
        // Loads this entity's audit configuration, which names the user the background process
        // runs as.
        DynamicObject config = new AuditConfig(this.entityObject).getDataEntity();
        String tip = ResManager.loadKDString("后台总结审核要素时由于A未签订隐私协议导致提前总结审核要素失败，\n"
                + "您可以点击重试按钮，重新总结", "AttachmentNoAuditPlugin_6", RESOURCE);
        if (FGPTASAuditStatus.PRICACY_ERROR.getKey().equals(status.getKey())) {
            // The configured user's ID is looked up in `bos_user`, and that user's name replaces
            // the letter A in the translated tip.
            long fgptasUser = config.getDynamicObject("fgptasuser").getLong("id");
            DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", new QFilter("id",
                    "=", fgptasUser).toArray());
            String trueName = user.getString("name");
            tip = tip.replace("A", trueName);
        } else {
            // Same text the agreement dialog receives as `htmlTip` in `openDialog`.
            tip = ResManager.loadKDString("很抱歉！您未签署GPT隐私政策，无法使用附件审核功能", "PrivacyTipPlugin_1", RESOURCE);
        }
        String lastKey = this.getPageCache().get(CACHE_LAST_RETRY_KEY);
        if (status == null) {
            this.getPageCache().remove(CACHE_LAST_RETRY_KEY);
        } else {
            // Records the privacy status as last shown, which `setRetryTip` compares on its next
            // call.
            this.getPageCache().put(CACHE_LAST_RETRY_KEY, status.getKey());
        }
        // 设置提示语
        msg.setText(tip);
    }

    /**
     * 无附件时展示的框
     */
    private void showNoAttachment() {
        // 显示无附件提示
        this.getView().setVisible(Boolean.TRUE, AP_NO_ATTACHMENT);
        // 关闭其它
        this.getView().setVisible(Boolean.FALSE, AP_PROGRESS_BAR, AP_RETRY, AP_PRIVACY_BTN);
        // 设置图片
        image.setUrl(IMAGE_NO_ATTACH);
        // 提示语
        msg.setText(ResManager.loadKDString("无可分析附件", "AttachmentNoAuditPlugin_1", RESOURCE));
        // 进度条停止
        progressBar.stop();
    }

    /**
     * 附件分析中的框
     */
    private void showProcess() {
        // 进度条
        this.getView().setVisible(Boolean.TRUE, AP_PROGRESS_BAR, AP_PROGRESS_BAR_TEXT);
        // 关闭其它
        this.getView().setVisible(Boolean.FALSE, AP_RETRY, AP_NO_ATTACHMENT, AP_PRIVACY_BTN);
        // 设置图片
        image.setUrl(IMAGE_PROCESSING);
        // 提示语
        msg.setText(ResManager.loadKDString("正在进行附件分析", "AttachmentNoAuditPlugin_2", RESOURCE));
        // 进度
        String progress = this.getPageCache().get(CACHE_PROGRESS);
        // 没进度，启动子任务进行进度监控
        if (StringUtils.isBlank(progress)) {
            // 任务参数
            AuditProgressTask task = new AuditProgressTask(this.getView().getPageCache().getPageId(), this.entityId, this.entityObject);
            // 线程池执行，忽略返回状态
            THREAD_POOL.execute(task);
            // 进度初始化
            progressBar.setPercent(0);
            // 进度条开始
            progressBar.start();
        }
    }

    /**
     * 成功后的逻辑
     */
    private void showSuccess() {
        // 重新刷新本界面
        FormShowParameter fsp = new FormShowParameter();
        // 指向审核结果展示页面
        fsp.setFormId("fgptas_audit_show");
        // 设置自定义参数
        fsp.setCustomParam(AttachmentAuditPlugin.PARA_ENTITY_ID, entityId);
        // Only the entity ID and object are passed on; the result form gets no status.
        fsp.setCustomParam(AttachmentAuditPlugin.PARA_ENTITY_OBJECT, entityObject);
        // 刷新到本页面
        fsp.getOpenStyle().setShowType(ShowType.InCurrentForm);
        // `InCurrentForm` replaces this page's content with the result form instead of opening a
        // new window.
        this.getView().showForm(fsp);
    }

    /**
     * 进度条通知
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        // The progress task was created with this page's ID. Nothing in this class writes the two
        // cache keys read below; this method only reads and removes them.
        IPageCache pageCache = this.getView().getPageCache();
        // 获取进度
        String progressCache = pageCache.get(CACHE_PROGRESS);
        // 获取状态
        String runtimeCache = pageCache.get(CACHE_RUNTIME_STATUS);
        // 解析状态
        FGPTASAuditStatus status = FGPTASAuditStatus.keyOf(runtimeCache);
        // 缓存为空
        if (progressCache == null && status == null) {
            // With neither value cached the bar is left running, and the next tick checks again.
            return;
        }
        // 获取当前进度值
        int progress = Math.max(0, NumberUtils.toInt(progressCache, 0));
        // 处理中，同步进度
        if (status == FGPTASAuditStatus.GPT_AUDIT_PROCESSING || status == FGPTASAuditStatus.EMBEDDING_PROCESSING) {
            // Only the two processing statuses move the bar, and the label shows the same number,
            // e.g. "37%".
            evt.setProgress(progress);
            progressBarText.setText(progress + "%");
        } else {
            // 处理结束，进度条停止
            progressBar.stop();
            // 移除缓存
            pageCache.batchRemove(Arrays.asList(CACHE_RUNTIME_STATUS, CACHE_PROGRESS));
            // Both keys were removed above, so a later `showProcess` finds no cached progress and
            // starts a new monitor. The final status is then written back and `afterBindData` is
            // rerun to show its page.
            this.getView().getFormShowParameter().setCustomParam(AttachmentAuditPlugin.PARA_STATUS_KEY, status.getKey());
            afterBindData(new EventObject(this));
        }
    }

    /**
     * Checks run in order: request error, admin without tenant agreement (opens the tenant
     * dialog), non-admin without tenant agreement (message), tenant agreed but user not (refresh).
     * Only when all pass is true returned.
     */
    private Boolean isAgreePrivacy() {
        Map<String, Boolean> agreePrivacy = PrivacyUtil.isAgreePrivacy();
        // The map values are unboxed `Boolean`s; each check expects its key to be present.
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
            // Refreshes with the unchanged status rather than opening the user agreement dialog.
            this.getView().updateView();
            return false;
        }
        return true;
    }

    /**
     * Opens the agreement form modally; `actionId` is handed to the close callback so
     * `closedCallBack` can route the result.
     */
    public void openDialog(String dialogType, String agreeType, String actionId) {
        // Marks in the page cache that an agreement dialog has been shown.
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
