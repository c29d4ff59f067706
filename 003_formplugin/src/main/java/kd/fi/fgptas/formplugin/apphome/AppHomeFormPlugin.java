/*
 * Runs the finance assistant home page: before opening it checks the user's license, and after the
 * data is created it walks the privacy-agreement status and may open agreement dialogs or a
 * notice. After binding it sets a 30-day access range, fills the statistics labels, pushes the
 * access ranking to a custom control and loads the skill combo. The statistics button, the ranking
 * button and any field change refresh their parts. Dialog close callbacks, matched by action id,
 * chain the flow: the privacy tip can open the user agreement, each signed agreement refreshes the
 * page, and a declined tenant agreement closes it.
 */
package kd.fi.fgptas.formplugin.apphome;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.control.grid.DataGridRow;
import kd.bos.form.control.grid.DataGridRowBuilder;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.fgptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.fgptas.common.enums.GlobalStatusEnum;
import kd.fi.fgptas.common.enums.LicenseEnum;
import kd.fi.fgptas.common.utils.PrivacyUtil;

import org.apache.commons.lang3.time.DateUtils;

/**
 * @Description 财务助手首页表单控件
 */
public class AppHomeFormPlugin extends AbstractFormPlugin implements DataGridBindDataListener {

    private final static Log log = LogFactory.getLog(AppHomeFormPlugin.class);

    public static final String DATA_STATISTICS_BTN = "datastatisticsbtn";

    /*
     * 接入技能统计信息卡片
     */
    private static final String ACCESS_RANKING_BTN = "accessrankingbtn";
    /**
     * Control keys looked up with getControl and the model, so they must match the keys on the
     * form.
     */
    private static final String ACCESSRANKING_GRID = "accessranking";
    private static final String USERS_LABEL = "users_label";
    private static final String TOTAL_LABEL = "total_label";
    private static final String SUCCESS_LABEL = "success_label";
    private static final String RESUME_LABEL = "resume_label";
    private static final String SKILLCOUNT_LABEL = "skillcount_label";
    private static final String ACCESSTIME = "accesstime";
    private static final String ACCESSTIME_STARTDATE = "accesstime_startdate";
    private static final String ACCESSTIME_ENDDATE = "accesstime_enddate";
    private static final String APPHOME_RIGHT_LIST = "apphome_right_list";
    private static final String SKILL_NUMBER_SELECT = "skillnumber";
    /**
     * Action ids passed to openDialog and matched in closedCallBack to decide what happens after
     * each dialog closes.
     */
    private static final String CLOSEFSP = "closefsp";
    private static final String TENANT_CLOSEFSP = "tenantclosefsp";
    private static final String RESOURCE = "fi-fgptas-formplugin";
    /**
     * Used both as the close-callback action id for the privacy tip and as the page-cache key that
     * stops the tip being shown twice on the same page.
     */
    private static final String PRICACYtIPFSP = "pricacytipfsp";
    /**
     * Confirm callback id for the non-admin notice; confirmCallBack closes the page when that box
     * returns Cancel.
     */
    private static final String AGREEMENTCONFIRM = "agreementConfirm";
    private static final String SKILLBOX = "skillbox";

    /**
     * Same license group check as the list plugin, but the license service's message is passed on
     * as the cancel message.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        long currUserId = RequestContext.get().getCurrUserId();
        LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(currUserId, LicenseEnum.PRO_GPTFAS.getId());
        e.setCancel(!checkResult.getHasLicense());
        e.setCancelMessage(checkResult.getMsg());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The skill combo is registered for clicks too, although its value changes reach
        // propertyChanged.
        this.addClickListeners(new String[]{DATA_STATISTICS_BTN, ACCESS_RANKING_BTN, SKILL_NUMBER_SELECT});
    }

    @Override
    public void beforeBindData(EventObject e) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 检查是否需要同意隐私协议
        isAgreePrivacy();

    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);

        DateRangeEdit accesstime = this.getControl(ACCESSTIME);
        Date today = new Date();
        // Start is today minus 29 days, so the range covers 30 days counting both ends, e.g. today
        // the 30th gives the 1st to the 30th.
        Date addDay = DateUtils.addDays(today, -29);
        accesstime.getModel().setValue(ACCESSTIME_STARTDATE, addDay);
        accesstime.getModel().setValue(ACCESSTIME_ENDDATE, today);
        // Pushes the two values just written to the client so the range control shows them.
        this.getView().updateView(ACCESSTIME);

        // Needs the range set just above; with either date null it does nothing.
        dataStatistics();

        List<Map<String, Object>> rankingList = GPTSkillAccesslogHelper.accessRanking();

        setData2CustomCtrl(rankingList);

        // 获取接入技能编码数据
        try {
            ComboEdit skillNumberCombo = (ComboEdit) this.getView().getControl(SKILL_NUMBER_SELECT);
            List<ComboItem> selectIndex = GPTSkillAccesslogHelper.getSelectIndex();
            // A failure here only shows a notification, so the statistics and ranking already
            // filled stay on screen.
            skillNumberCombo.setComboItems(selectIndex);
        } catch (Exception ex) {
            this.getView().showErrorNotification("获取接入技能失败：" + ex.getMessage());
        }
    }

    @Override
    public void initialize() {
        DataGrid dataGrid = getControl(ACCESSRANKING_GRID);
        // Registers this plugin so the platform calls dataGridBindData when the ranking grid
        // binds.
        dataGrid.addBindDataListener(this);
    }

    @Override
    public void click(EventObject evt) {

        String key = ((Control) evt.getSource()).getKey();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Statistics button: reload the skill list, check the current selection against it, then
        // recompute the labels; an incomplete date range stops everything.
        if (DATA_STATISTICS_BTN.equals(key)) {
            DateRangeEdit accesstime = this.getControl(ACCESSTIME);
            Date startdate = (Date) accesstime.getModel().getValue(ACCESSTIME_STARTDATE);
            Date enddate = (Date) accesstime.getModel().getValue(ACCESSTIME_ENDDATE);
            if (Objects.isNull(startdate) || Objects.isNull(enddate)) {
                return;
            }

            // 获取接入技能编码数据
            try {
                ComboEdit skillNumberCombo = (ComboEdit) this.getView().getControl(SKILL_NUMBER_SELECT);
                List<ComboItem> selectIndex = GPTSkillAccesslogHelper.getSelectIndex();
                skillNumberCombo.setComboItems(selectIndex);
                // 用户已选中的编码在最新列表中是否存在 不存在则重置为全部
                String skillNumber = (String) this.getModel().getValue(SKILL_NUMBER_SELECT);
                List<String> values = selectIndex.stream().map(item -> item.getValue()).collect(Collectors.toList());
                // If the selected code is no longer offered, e.g. a skill was removed, the combo
                // is reset to the global status value, which dataStatistics turns into an empty
                // skill filter.
                if (!values.contains(skillNumber)) {
                    this.getModel().setValue(SKILL_NUMBER_SELECT, GlobalStatusEnum.GLOBAL_STATUS.getValue());
                }
            } catch (Exception ex) {
                this.getView().showErrorNotification("获取接入技能失败：" + ex.getMessage());
            }

            dataStatistics();
        } else if (ACCESS_RANKING_BTN.equals(key)) {

            List<Map<String, Object>> rankingList = GPTSkillAccesslogHelper.accessRanking();
            setData2CustomCtrl(rankingList);

        }
    }

    @Override
    public void dataGridBindData(DataGridBindDataEvent e) {
        String key = ((Control) e.getSource()).getKey();
        // Other grids on the form fall through and receive no data from this handler.
        if (ACCESSRANKING_GRID.equals(key)) {

            List<Object> list = new ArrayList<>(16);
            DataGridRowBuilder builder = e.getDataGridRowBuilder();
            List<Map<String, Object>> rankingList = GPTSkillAccesslogHelper.accessRanking();

            rankingList.forEach(map -> {
                DataGridRow row = builder.buildRow();
                // Each map key is used as the column key of the row, so the helper's map keys
                // decide which grid columns get values.
                map.entrySet().forEach(entry -> {
                    row.setValue(entry.getKey(), entry.getValue());
                });
                list.add(row.get());
            });

            e.setData(list);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // No check on which property changed: a change to the date range, the skill combo or any
        // other field recomputes all statistics labels.
        super.propertyChanged(e);
        dataStatistics();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        String actionId = closedCallBackEvent.getActionId();

        // The user agreement was opened with this action id; refreshing reruns the page so the
        // privacy check starts again.
        if (CLOSEFSP.equals(actionId)) {
            // 用户同意隐私协议后强制刷新界面
            getView().invokeOperation("refresh");
        } else if (TENANT_CLOSEFSP.equals(actionId)) {
            if (StringUtils.isBlank(closedCallBackEvent.getReturnData())) {
                // 返回值为空 说明管理员不同意协议,直接退出应用
                getView().close();
                return;
            }
            // 管理员同意协议后强制刷新界面
            getView().invokeOperation("refresh");
        } else if (PRICACYtIPFSP.equals(actionId)) {
            // Only a non-blank return from the privacy tip moves on to the user agreement dialog;
            // closing it with nothing returned leaves the page as it is.
            if (StringUtils.isNotBlank(closedCallBackEvent.getReturnData())) {
                openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // OK on the notice leaves the page open; only Cancel closes it.
        if (AGREEMENTCONFIRM.equals(callBackId) && MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            getView().close();
        }
    }

    /**
     * Checks run in order and the first match wins: an error from the privacy service, then an
     * admin whose tenant has not signed, then a non-admin whose tenant has not signed, then a user
     * who has not signed personally. Returns true only when none of these apply.
     */
    private Boolean isAgreePrivacy() {
        Map<String, Boolean> agreePrivacy = PrivacyUtil.isAgreePrivacy();
        if (agreePrivacy.get("error")) {
            String msg = ResManager.loadKDString("请求GPT开发平台协议出错", "PrivacyTipPlugin_2", RESOURCE);
            getView().showErrorNotification(msg);
            return false;
        }

        // Admins see the tenant agreement; its close callback either refreshes or closes the page.
        if (agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            openDialog("gai_privacy_agreement", "tenantAgreement", TENANT_CLOSEFSP);
            return false;
        }

        if (!agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            //非管理员租户,提示联系管理员签署协议
            Map<Integer, String> btnNameMap = new HashMap<>(2);
            btnNameMap.put(MessageBoxResult.OK.getValue(), "我知道了");
            String title = ResManager.loadKDString("未签署服务处理协议，请联系管理员。", "PrivacyTipPlugin_3", RESOURCE);
            String msg = ResManager.loadKDString("您的企业还未签署苍穹GPT服务协议，请联系管理员进行签署。", "PrivacyTipPlugin_4", RESOURCE);
            getView().showConfirm(title, msg, MessageBoxOptions.OK, ConfirmTypes.Default
                    , new ConfirmCallBackListener(AGREEMENTCONFIRM), btnNameMap);
            return false;
        }

        // The page-cache flag is set before the tip opens, so within the same page cache the tip
        // is shown at most once.
        if (agreePrivacy.get("adminAgree") && !agreePrivacy.get("userAgree")
                && StringUtils.isEmpty((String) this.getView().getPageCache().get(PRICACYtIPFSP))) {
            this.getView().getPageCache().put(PRICACYtIPFSP, "1");
            openDialog("fgptas_privacy_tip", "", PRICACYtIPFSP);
            return false;
        }
        return true;
    }

    /**
     * Opens the given form as a modal dialog, passes the agreement type and tip text as custom
     * parameters, and routes its close back to closedCallBack with actionId.
     */
    public void openDialog(String dialogType, String agreeType, String actionId) {
        //签署协议成功后回调查看隐私政策弹窗是否展示,设置的一个缓存变量
        getView().getPageCache().put("showAgreement", "true");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(dialogType);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        //管理员-租户隐私同意弹窗还是用户同意弹窗
        fsp.setCustomParam("agreementType", agreeType);
        fsp.setCustomParam("htmlTip", ResManager.loadKDString("您尚未签署GPT隐私政策，建议您通过隐私政策详情进行签署，以完整体验GPT财务助手功能。", "PrivacyTipPlugin_1", RESOURCE));
        fsp.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(fsp);
    }

    /**
     * Reads the date range and selected skill from the model, queries the helper and writes the
     * users, total, skill count and success rate values into their labels as text.
     */
    private void dataStatistics() {
        DateRangeEdit accesstime = this.getControl(ACCESSTIME);
        Date startdate = (Date) accesstime.getModel().getValue(ACCESSTIME_STARTDATE);
        Date enddate = (Date) accesstime.getModel().getValue(ACCESSTIME_ENDDATE);
        // 获取用户选中的接入技能编码
        String skillNumber = (String) this.getModel().getValue(SKILL_NUMBER_SELECT);
        if (GlobalStatusEnum.GLOBAL_STATUS.getValue().equals(skillNumber)) {
            // The global status value means no skill filter, so it is sent to the helper as an
            // empty string.
            skillNumber = "";
        }
        if (Objects.isNull(startdate) || Objects.isNull(enddate)) {
            return;
        }

        Map<String, Object> dataStatistics = GPTSkillAccesslogHelper.dataStatistics(skillNumber, startdate, enddate);

        Label usersLabel = this.getControl(USERS_LABEL);
        usersLabel.setText(String.valueOf(dataStatistics.get("users")));

        Label totalLabel = this.getControl(TOTAL_LABEL);
        totalLabel.setText(String.valueOf(dataStatistics.get("total")));

        Label skillcountLabel = this.getControl(SKILLCOUNT_LABEL);
        skillcountLabel.setText(String.valueOf(dataStatistics.get("skillcount")));

        Label successLabel = this.getControl(SUCCESS_LABEL);
        successLabel.setText(String.valueOf(dataStatistics.get("successrate")));

        Label resumeLabel = this.getControl(RESUME_LABEL);
        // The resume label gets no statistic and always shows a placeholder.
        resumeLabel.setText("--");
    }

    private void setData2CustomCtrl(List<Map<String, Object>> params) {
        CustomControl customcontrol = (CustomControl) this.getView().getControl(APPHOME_RIGHT_LIST);
        // The ranking list is handed to the custom control as is; any shaping is left to the
        // control.
        customcontrol.setData(params);
    }

}
