/*
 * Checks the privacy agreement status from PrivacyUtil when the list form creates its data, and
 * gates the view. A lookup error shows an error notification. An admin whose tenant has not agreed
 * gets the tenant agreement dialog, and a non-admin in that case gets a notice. A user whose
 * tenant agreed but who has not gets a tip dialog. Each dialog's close comes back through
 * closedCallBack, keyed by action id, which refreshes the view, closes it, or chains the tip into
 * the user agreement dialog.
 */
package kd.fi.fgptas.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.common.utils.PrivacyUtil;

/**
* @Description 通用隐私检查弹窗插件
 *
 */
public class PrivacyCheckPlugin extends AbstractListPlugin {

    private static final String CLOSEFSP = "closefsp";
    private static final String TENANT_CLOSEFSP = "tenantclosefsp";
    private static final String RESOURCE = "fi-fgptas-formplugin";
    private static final String PRICACYTIPFSP = "pricacytipfsp";
    private static final String AGREEMENTCONFIRM = "agreementConfirm";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The Boolean result is ignored here; the check acts only through the dialogs and messages
        // it opens.
        isAgreePrivacy();
    }

    private Boolean isAgreePrivacy() {
        Map<String, Boolean> agreePrivacy = PrivacyUtil.isAgreePrivacy();
        // The error flag is checked first, so the agreement flags below are only read after a
        // successful lookup.
        if (agreePrivacy.get("error")) {
            String msg = ResManager.loadKDString("请求GPT开发平台协议出错", "PrivacyTipPlugin_2", RESOURCE);
            getView().showErrorNotification(msg);
            return false;
        }

        // When the tenant has not agreed, isAdmin picks the branch: admins can sign here, others
        // are told to ask an admin.
        if (agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            openDialog("gai_privacy_agreement", "tenantAgreement", TENANT_CLOSEFSP);
            return false;
        }

        if (!agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            //非管理员租户,提示联系管理员签署协议
            Map<Integer, String> btnNameMap = new HashMap<>(2);
            // Only the OK button gets a custom label, matching the OK-only box below.
            btnNameMap.put(MessageBoxResult.OK.getValue(), "我知道了");
            String title = ResManager.loadKDString("未签署服务处理协议，请联系管理员。", "PrivacyTipPlugin_3", RESOURCE);
            String msg = ResManager.loadKDString("您的企业还未签署苍穹GPT服务协议，请联系管理员进行签署。", "PrivacyTipPlugin_4", RESOURCE);
            getView().showConfirm(title, msg, MessageBoxOptions.OK, ConfirmTypes.Default
                    , new ConfirmCallBackListener(AGREEMENTCONFIRM), btnNameMap);
            return false;
        }

        // The tip marker lives in the parent view's page cache, so the tip opens at most once
        // while that cache holds it, even if this form is created again.
        if (agreePrivacy.get("adminAgree") && !agreePrivacy.get("userAgree")
                && StringUtils.isEmpty((String) this.getView().getParentView().getPageCache().get(PRICACYTIPFSP))) {
            this.getView().getParentView().getPageCache().put(PRICACYTIPFSP, "1");
            openDialog("fgptas_privacy_tip", "", PRICACYTIPFSP);
            return false;
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        if (CLOSEFSP.equals(actionId)) {
            // 用户同意隐私协议后强制刷新界面
            getView().invokeOperation("refresh");
        } else if (TENANT_CLOSEFSP.equals(actionId)) {
            // Blank return data from the tenant dialog is taken as refusal, so the form closes
            // instead of refreshing.
            if (StringUtils.isBlank(e.getReturnData())) {
                // 返回值为空 说明管理员不同意协议,直接退出
                getView().close();
                return;
            }
            getView().invokeOperation("refresh");
        } else if (PRICACYTIPFSP.equals(actionId)) {
            // Non-blank return data from the tip leads to the user agreement dialog, whose close
            // arrives as CLOSEFSP and refreshes the view.
            if (StringUtils.isNotBlank(e.getReturnData())) {
                openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
            }
        }
    }

    public void openDialog(String dialogType, String agreeType, String actionId) {
        //签署协议成功后回调查看隐私政策弹窗是否展示,设置的一个缓存变量
        getView().getPageCache().put("showAgreement", "true");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(dialogType);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        //管理员-租户隐私同意弹窗还是用户同意弹窗
        fsp.setCustomParam("agreementType", agreeType);
        fsp.setCustomParam("htmlTip", ResManager.loadKDString("您尚未签署GPT隐私政策，建议您通过隐私政策详情进行签署，以完整体验GPT财务助手功能。", "PrivacyTipPlugin_1", RESOURCE));
        // Ties the dialog's close to this plugin's closedCallBack under the given action id.
        fsp.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(fsp);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Cancel result from the non-admin notice closes the form; OK leaves it open.
        if (AGREEMENTCONFIRM.equals(messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            getView().close();
        }
    }

}
