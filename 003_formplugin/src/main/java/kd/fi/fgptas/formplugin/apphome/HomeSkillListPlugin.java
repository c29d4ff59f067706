/*
 * Builds and drives a home-page list of skills. When new data is created it hides the detail
 * container, fills the skill entry grid from HomeSkillHelper.getSkillList, and shows the settings
 * button only if the user holds a given permission item on fgptas_gptapphome. The click method
 * dispatches by control key: settings and maintenance open list pages after a query-permission
 * check, detail embeds a preview form in the skilldetail container, and use starts either an AI
 * sidebar or a function page depending on the skill's interaction mode. Row-dependent actions read
 * the current row of skilllistentity. The visibility of skilllistbox versus skilldetail is the
 * shared state: detail swaps it and closedCallBack swaps it back when the BACKBTN action returns.
 */
package kd.fi.fgptas.formplugin.apphome;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.skill.HomeSkillHelper;
import kd.fi.fgptas.common.enums.PermissionItemEnum;
import kd.fi.fgptas.common.enums.SkillInteractionModeEnum;

/**
 * 技能列表
 */
public class HomeSkillListPlugin extends AbstractFormPlugin implements CellClickListener, RowClickEventListener {
    /**
     * Records the app id, form id and result of each query-permission check made before opening a
     * list page.
     */
    private static final Log log = LogFactory.getLog(HomeSkillListPlugin.class);

    // 技能列表卡片
    private static final String  SKILLLISTBOX  = "skilllistbox";

    //生成的技能
    private static final String  SKILLBOX  = "skillbox";
    private static final String  SETTINGBTN  = "settingbtn";

    //技能列表
    private static final String  SKILLLIST  = "skilllist";
    /**
     * Entry field keys. They are public, and the same strings are used as map keys and
     * TableValueSetter field names in refreshSkillList.
     */
    public static final String  SKILLIMG = "skillimg";
    public  static final String  SKILLID= "skillid";
    public static final String  SKILLNAME = "skillname";
    public static final String  SKILLDESC  = "skilldesc";
    /**
     * Per-row flag holding "1" or "0", depending on whether the user has the maintenance
     * permission item checked in refreshSkillList.
     */
    public static final String  MAINTENANCEBTNPREMI = "maintenancebtnpremi";
    private static final String  USEBTN  = "usebtn";
    private static final String  MAINTENANCEBTN  = "maintenancebtn";
    private static final String  CARDENTRYROWAP  = "cardentryrowap";
    private static final String  CARDENTRYFLEXPANELAP  = "cardentryflexpanelap";
    private static final String  SKILLLISTENTITY  = "skilllistentity";
    private static final String  CARDENTRYVIEWAP  = "cardentryviewap";
    private static final String  FGPTAS_GPTAPPHOME  = "fgptas_gptapphome";

    //技能详情
    private static final String  DETAILBTN  = "detailbtn";
    private static final String  SKILLDETAIL  = "skilldetail";
    private static final String  FGPTAS_GUIDE_PRIVEW  = "fgptas_guide_privew";
    private static final String  BACKBTN  = "backbtn";

    // 技能实体
    private static final String SKILLENTITYNAME = "fgptas_skill";

    /**
     * Resource project name passed to every ResManager.loadKDString call for localized messages.
     */
    private static final String RESOURCE = "fi-fgptas-formplugin";
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IFormView view = this.getView();
        IDataModel model = this.getModel();

        // Hides the detail container first, so the form always starts in list mode even when this
        // method is rerun from the statistics button.
        view.setVisible(Boolean.FALSE, new String[]{SKILLDETAIL});
        refreshSkillList(view,model,null);
        // The permission item is checked against the fgptas app and the fgptas_gptapphome form. A
        // false result hides the settings button.
        Boolean setting = checkPermission("4+QCBCX/I4LA");
        this.getView().setVisible(setting,new String[]{SETTINGBTN});
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Click listeners cover the buttons and the card entry containers; DATA_STATISTICS_BTN is
        // a key defined in AppHomeFormPlugin.
        addClickListeners(new String[]{SETTINGBTN,CARDENTRYROWAP,CARDENTRYFLEXPANELAP,USEBTN,MAINTENANCEBTN,DETAILBTN,AppHomeFormPlugin.DATA_STATISTICS_BTN});
        // Item-click listeners go on the two card entry containers, but itemClick only delegates
        // to the superclass.
        addItemClickListeners(new String[]{CARDENTRYROWAP,CARDENTRYFLEXPANELAP});
        ((AbstractGrid)this.getControl(SKILLLISTENTITY)).addRowClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Each case below is chosen by the key of the clicked control.
        String key = ((Control) evt.getSource()).getKey();
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        //没有权限
        String msg = ResManager.loadKDString("您没有“%s”的“查询”权限。","HomeSkillPlugin_0", RESOURCE);

        switch (key) {
            case AppHomeFormPlugin.DATA_STATISTICS_BTN:
                // Rerunning the new-data handler hides detail, rebuilds the skill list and
                // re-evaluates settings-button visibility.
                afterCreateNewData(evt);
                break;
            case SETTINGBTN:

                //校验技能实体的查询权限后打开技能列表
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(SKILLENTITYNAME);
                // The query permission is checked against the skill entity's own app id, taken
                // from its metadata, not against the fgptas app used by checkPermission.
                boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),
                        mainEntityType.getAppId(), SKILLENTITYNAME, PermissionItemEnum.QUERY.getId());
                log.info(String.format("appid：%s , formmetaid: %s, 权限：%s",mainEntityType.getAppId(),SKILLENTITYNAME,hasPermission));
                if (!hasPermission) {
                    String finalMsg = String.format(msg,HomeSkillHelper.getMetaName(SKILLENTITYNAME));
                    this.getView().showErrorNotification(finalMsg);
                    return;
                }

                ListShowParameter showParameter = new ListShowParameter();
                // The generic bos_list form shows the entity named by setBillFormId, opened in a
                // new main tab.
                showParameter.setFormId("bos_list");
                showParameter.setBillFormId(SKILLENTITYNAME);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                view.showForm(showParameter);
                break;
            case DETAILBTN:
                FormShowParameter detailParameter = new FormShowParameter();
                detailParameter.setFormId(FGPTAS_GUIDE_PRIVEW);
                // InContainer with target key SKILLDETAIL renders the preview inside that
                // container instead of a separate page.
                detailParameter.getOpenStyle().setShowType(ShowType.InContainer);
                detailParameter.getOpenStyle().setTargetKey(SKILLDETAIL);
                // The preview receives the skill id of the entry's current row as a custom
                // parameter.
                detailParameter.setCustomParam(SKILLID, model.getValue(SKILLID, model.getEntryCurrentRowIndex(SKILLLISTENTITY)));
                // The close callback carries action id BACKBTN, which closedCallBack matches to
                // restore the list.
                detailParameter.setCloseCallBack(new CloseCallBack(this, BACKBTN));
                // The list is hidden and the detail container shown before the preview opens, so
                // the embedded form appears in place of the cards.
                view.setVisible(Boolean.FALSE, new String[]{SKILLLISTBOX});
                view.setVisible(Boolean.TRUE, new String[]{SKILLDETAIL});
                view.showForm(detailParameter);
                break;
            case USEBTN:
                int entryIndex = model.getEntryCurrentRowIndex(SKILLLISTENTITY);
                // The skill id of the current row is read as a String and parsed to a long for the
                // helper lookup.
                String value = (String) model.getValue(SKILLID,entryIndex);
                DynamicObject skillDetail = HomeSkillHelper.getSkillDetail(Long.parseLong(value));
                // A null result from getSkillDetail is reported as a missing skill, and nothing
                // opens.
                if(skillDetail == null){
                   view.showErrorNotification(ResManager.loadKDString("技能不存在。","HomeSkillPlugin_10", RESOURCE));
                    return;
                }
                DynamicObject formMeta = skillDetail.getDynamicObject("formmetaid");
                String interactionmode = skillDetail.getString("interactionmode");
                // A blank interaction mode ends the click with no message.
                if(StringUtils.isBlank(interactionmode)){
                    return;
                }
                // Sidebar mode runs three gates in order (task configured, task exists and is
                // enabled, user permitted), and any failing gate shows an error and returns.
                if(SkillInteractionModeEnum.SIDEBAR.getType().equals(interactionmode)){
                    DynamicObject skillDetailbyQuery = HomeSkillHelper.getSkillDetailbyQuery(Long.parseLong(value));
                    // A separate query result is used here; a gpttaskid value of the string "0"
                    // counts as no task configured.
                    if("0".equals(skillDetailbyQuery.getString("gpttaskid"))){
                        view.showErrorNotification(ResManager.loadKDString("未配置GPT任务，请联系管理员重新关联。","HomeSkillPlugin_7", RESOURCE));
                        return;
                    }

                    //判断GPT任务是否存在，被禁用
                    long gptTaskId=skillDetail.getLong("gpttaskid.id");
                    // The id comes from the loaded skill's gpttaskid reference, and the helper
                    // returns false when the task is missing or disabled.
                    boolean gptTaskExists = HomeSkillHelper.getGPTTask(gptTaskId);
                    if(!gptTaskExists){
                        view.showErrorNotification(ResManager.loadKDString("GPT任务不存在或被禁用，请联系管理员重新关联GPT任务。","HomeSkillPlugin_1", RESOURCE));
                        return;
                    }
                    // The task description is read here and later passed to the sidebar service.
                    String desc = skillDetail.getString("gpttaskid.desc");


                    //判断用户是否有权限,有权限才可打开助手
                    String name = skillDetail.getString("gpttaskid.name");
                    boolean gptTaskPermitted = HomeSkillHelper.hasGPTTaskPermission(gptTaskId);
                    if (!gptTaskPermitted){
                        // The task's name fills the %s in the no-permission message.
                        String finalStr = String.format(ResManager.loadKDString("本应用无“%s”的使用权限。","HomeSkillPlugin_8", RESOURCE), name);
                        view.showErrorNotification(finalStr);
                        return;
                    }
                    openSideBar(gptTaskId,desc);
                }
                // Function-interface mode needs a formmetaid reference. openPage then applies its
                // own query-permission check before opening the list.
                if(SkillInteractionModeEnum.FUNCTION_INTERFACE.getType().equals(interactionmode)){
                    if(formMeta == null){
                        view.showErrorNotification(ResManager.loadKDString("未配置功能页面，请联系管理员重新关联。","HomeSkillPlugin_9", RESOURCE));
                        return;
                    }
                    openPage(skillDetail);
                }
                break;

            case MAINTENANCEBTN:

                //校验维护页面的查询权限后打开维护列表
                int maintenanceIndex = model.getEntryCurrentRowIndex(SKILLLISTENTITY);
                // Same row lookup as the use button: the current entry row's skill id is parsed to
                // a long.
                String maintenanceSkillId = (String) model.getValue(SKILLID, maintenanceIndex);
                DynamicObject maintenanceSkill = HomeSkillHelper.getSkillDetail(Long.parseLong(maintenanceSkillId));
                if(maintenanceSkill == null){
                    view.showErrorNotification(ResManager.loadKDString("技能不存在。","HomeSkillPlugin_10", RESOURCE));
                    return;
                }
                // A skill with no configformmetaid reference has no maintenance page to open.
                if(maintenanceSkill.getDynamicObject("configformmetaid") == null){
                    view.showErrorNotification(ResManager.loadKDString("未配置维护页面，请联系管理员重新关联。","HomeSkillPlugin_11", RESOURCE));
                    return;
                }
                // The number of the maintenance form metadata names the entity for both the
                // metadata lookup and the list's bill form id.
                String formmetanum = maintenanceSkill.getString("configformmetaid.number");
                MainEntityType maintenanceEntityType = EntityMetadataCache.getDataEntityType(formmetanum);
                // The permission is checked in the maintenance entity's own app, so a user may see
                // the button yet be refused here.
                boolean hasMaintenancePermission = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),
                        maintenanceEntityType.getAppId(), formmetanum, PermissionItemEnum.QUERY.getId());
                log.info(String.format("appid：%s , formmetaid: %s, 权限：%s", maintenanceEntityType.getAppId(), formmetanum, hasMaintenancePermission));
                if (!hasMaintenancePermission) {
                    String finalMsg = String.format(msg, HomeSkillHelper.getMetaName(formmetanum));
                    this.getView().showErrorNotification(finalMsg);
                    return;
                }
                ListShowParameter showListParameter = new ListShowParameter();
                showListParameter.setFormId("bos_list");
                showListParameter.setBillFormId(formmetanum);
                showListParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                view.showForm(showListParameter);
            // The maintenance case has no break, so it continues into default, which only breaks.
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        IFormView view = this.getView();
        // Only the BACKBTN action restores list mode; other close callbacks change nothing here.
        if(BACKBTN.equals(key))
        {
            view.setVisible(Boolean.TRUE,new String[]{SKILLLISTBOX});
            view.setVisible(Boolean.FALSE,new String[]{SKILLDETAIL});
        }
    }

    /**
     * 刷新技能列表
     * @param view
     * @param model
     * @param searchStr
     */
    public void refreshSkillList(IFormView view, IDataModel model,String searchStr){
        // Existing rows are cleared first, so repeated calls replace the list instead of appending
        // to it.
        model.deleteEntryData(SKILLLISTENTITY);
        List<DynamicObject> skillQueryList = HomeSkillHelper.getSkillList();
        // With no skills the grid stays cleared, and the method returns before updateView is
        // called.
        if(skillQueryList.isEmpty()){
            return;
        }
        List<Map<String,Object>> list = new ArrayList<>(skillQueryList.size());

        // 获取域名+文件路径，用于根据文件id获取图片
        String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());

        // The maintenance permission is checked once and copied into every row as "1" or "0".
        Boolean maintenanceprei = checkPermission("4+QC257A9W0S");
        for(DynamicObject dynamicObject:skillQueryList){
            Map<String,Object> map=new HashMap<>(4);
            map.put(MAINTENANCEBTNPREMI,maintenanceprei?"1":"0");
            map.put(SKILLIMG,webUrl+dynamicObject.getString("skillicon"));
            // The skill id is stored as a long here.
            map.put(SKILLID,dynamicObject.getLong("id"));
            map.put(SKILLNAME,dynamicObject.getString("name"));
            map.put(SKILLDESC,dynamicObject.getString("description"));
            map.put("gpttaskid",dynamicObject.getString("gpttaskid"));
            map.put("formmetaid",dynamicObject.getString("formmetaid"));
            map.put("interactionmode",dynamicObject.getString("interactionmode"));
            map.put("configformmetaid",dynamicObject.getString("configformmetaid"));
            list.add(map);
        }
        // The batch row API is on AbstractFormDataModel; beginInit and endInit bracket the bulk
        // insert.
        AbstractFormDataModel abstractModel = (AbstractFormDataModel) model;
        abstractModel.beginInit();
        // Fields are added in this order, and each addRow array below must list values in the same
        // order: image, id, name, description, maintenance flag, gpttaskid, formmetaid,
        // interactionmode, configformmetaid.
        TableValueSetter tvs = new TableValueSetter(new String[0]);
        tvs.addField(SKILLIMG, new Object[0]);
        tvs.addField(SKILLID, new Object[0]);
        tvs.addField(SKILLNAME, new Object[0]);
        tvs.addField(SKILLDESC, new Object[0]);
        tvs.addField(MAINTENANCEBTNPREMI, new Object[0]);
        tvs.addField("gpttaskid", new Object[0]);
        tvs.addField("formmetaid", new Object[0]);
        tvs.addField("interactionmode", new Object[0]);
        tvs.addField("configformmetaid", new Object[0]);
        for(Map<String,Object> map:list){
            tvs.addRow(new Object[]{map.get(SKILLIMG),map.get(SKILLID),
                    map.get(SKILLNAME),map.get(SKILLDESC),map.get(MAINTENANCEBTNPREMI),
                    map.get("gpttaskid"), map.get("formmetaid"), map.get("interactionmode"),
                    map.get("configformmetaid")});
        }
        // Rows are created in one batch, initialization is ended, and updateView then pushes the
        // entry to the client.
        abstractModel.batchCreateNewEntryRow(SKILLLISTENTITY,tvs);
        abstractModel.endInit();
        view.updateView(SKILLLISTENTITY);
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
    }

    private void openSideBar(long gptTaskId,String desc) {
        // The sidebar is tied to the main view's page id when a main view exists, otherwise to
        // this form's own page.
        IFormView mainView = this.getView().getMainView();
        IFormView view = mainView == null ? this.getView() : mainView;
        String rootPageId = view.getPageId();
        // Calls the ai/gai GaiService operation selectProcessInSideBar with the task id, root page
        // id and task description.
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "selectProcessInSideBar", new Object[]{gptTaskId, rootPageId, desc});
    }
    private void openPage(DynamicObject skillDetail){
        // Follows the same check-then-open flow as the settings button, but for the skill's
        // formmetaid entity.
        String formmetanum = skillDetail.getString("formmetaid.number");
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formmetanum);
        //没有权限
        String msg = ResManager.loadKDString("您没有“%s”的“查询”权限。","HomeSkillPlugin_0", RESOURCE);
        boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),
                mainEntityType.getAppId(), formmetanum, PermissionItemEnum.QUERY.getId());
        log.info(String.format("appid：%s , formmetaid: %s, 权限：%s",mainEntityType.getAppId(),formmetanum,hasPermission));
        if (!hasPermission) {
            String finalMsg = String.format(msg,HomeSkillHelper.getMetaName(formmetanum));
            this.getView().showErrorNotification(finalMsg);
            return;
        }

        ListShowParameter showListParameter = new ListShowParameter();
        showListParameter.setFormId("bos_list");
        showListParameter.setBillFormId(formmetanum);
        showListParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(showListParameter);
    }

    /**
     * 判断是否有某个权限
     * @param permissionItemId 权限id
     * @return
     */
    private Boolean checkPermission(String permissionItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Uses the current user, the fgptas app id from app metadata, and the fgptas_gptapphome
        // form to evaluate the given permission item.
        String appId = AppMetadataCache.getAppInfo("fgptas").getId();
        return PermissionServiceHelper.checkPermission(userId, appId, FGPTAS_GPTAPPHOME, permissionItemId);
    }

}
