/*
 * Shows the detail page for one home-page skill. After data binding it reads the skill id from the
 * show parameters and loads the skill through HomeSkillHelper. It then fills the name and
 * description labels, the icon image, and a custom guide-card control with the skill's cards and
 * their options. The custom control sends back optionclick and optionupclick events. customEvent
 * looks up the clicked card and option and then, by the card's data table type, opens a knowledge
 * base, opens a report template in view mode, or opens the AI sidebar for a GPT task;
 * optionupclick pins the option and refreshes. The back button closes the view.
 */
package kd.fi.fgptas.formplugin.apphome;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.skill.HomeSkillHelper;

public class HomeSkillDetailPlugin extends AbstractFormPlugin implements CellClickListener, RowClickEventListener {

    private final static Log log = LogFactory.getLog(HomeSkillDetailPlugin.class);

    /**
     * Control keys on this form; refresh writes into the detail labels, image and custom control,
     * and click reacts to the back button.
     */
    private static final String SKILLBOX="skillbox";

    private static final String SKILLDETAIL="skilldetail";

    private static final String BACKBTN="backbtn";

    private static final String FGPTAS_SKILL_GUIDE_PREVIE="fgptas_skill_guide_previe";

    /**
     * Event names sent by the custom guide control and dispatched in customEvent.
     */
    private static final String OPTION_CLICK="optionclick";

    private static final String OPTION_UP_CLICK="optionupclick";

    private static final String DETAIL_SKILLIMG="detail_skillimg";

    private static final String DETAIL_SKILLNAME="detail_skillname";

    private static final String DETAIL_SKILLDESC="detail_skilldesc";

    /**
     * Resource project passed to ResManager.loadKDString for every message shown by this plugin.
     */
    private static final String RESOURCE="fi-fgptas-formplugin";

    /**
     * Values of a card's datatabletype field; customEvent switches on them to pick what an option
     * opens.
     */
    private static final String KNOWLEDGE_BASE="KNOWLEDGE_BASE";

    private static final String REPORT_TEMPLATE="REPORT_TEMPLATE";

    private static final String GPT_TASK="GPT_TASK";

    /**
     * 新增数据
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }


    @Override
    public void afterBindData(EventObject e) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // The caller must pass skillid as a numeric string. Long.parseLong throws on null or
        // non-numeric text, so "1024" becomes 1024L and anything else stops the binding.
        String skillId = (String) view.getFormShowParameter().getCustomParam("skillid");
        long id=Long.parseLong(skillId);
        refresh(view,model,id);
    }

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the back button is registered here, so click sees no other control key.
        this.addClickListeners(new String[] { BACKBTN });
    }

    /**
     * 按钮点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();

        IFormView view = getView();
        IDataModel model = getModel();

        // Keys other than BACKBTN match no case and do nothing.
        switch (key) {
            case BACKBTN:
                view.close();
                break;
        }
    }

    /**
     * 下拉菜单项点击事件
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = ((Control) evt.getSource()).getKey();

    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        IFormView view = getView();

        IDataModel model = getModel();
        Object returnData = closedCallBackEvent.getReturnData();
    }

    /**
     * Assumes getSkillDetail returns the skill with name, description, skillicon and its
     * fgptas_skillcard entries; each card's options are fetched separately per card.
     */
    public void refresh(IFormView view,IDataModel model,long skillId){
        // Holds one entry per label, keyed by control key. The order of iteration does not matter
        // because each entry writes only its own label.
        Map<String,String> labelTextMap = new HashMap<>(2);
        DynamicObject skillDetail = HomeSkillHelper.getSkillDetail(skillId);
        labelTextMap.put(DETAIL_SKILLNAME,skillDetail.getString("name"));
        labelTextMap.put(DETAIL_SKILLDESC,skillDetail.getString("description"));
        labelTextMap.entrySet().stream().forEach(
                e -> {
                    Label label= (Label)getControl(e.getKey());
                    label.setText(e.getValue());
                }
        );


        //图片
        String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
        Image img=(Image)this.getControl(DETAIL_SKILLIMG);
        img.setUrl(webUrl+skillDetail.getString("skillicon"));


        // card
        CustomControl customcontrol = (CustomControl) this.getView().getControl(FGPTAS_SKILL_GUIDE_PREVIE);
        // Payload shape is {edit: true, data: [{guideId, guideName, guideOptions: [{optionId,
        // optionName, optionCode, optionJson}]}]}; the front-end control reads these keys.
        Map<String, Object> controlData = new HashMap<>(1);
        controlData.put("edit", Boolean.TRUE);
        DynamicObjectCollection skillCards = skillDetail.getDynamicObjectCollection("fgptas_skillcard");
        List<Object> guides = new ArrayList<>(3);
        for (DynamicObject card : skillCards) {
            Map<String, Object> guideData = new HashMap<>(3);
            // Property 0 is used as the card id here and again through getLong(0) to fetch the
            // card's options, so both lookups depend on the same first property.
            guideData.put("guideId", card.getString(0));
            guideData.put("guideName", card.getString("cardname"));
            List<Object> guideOptions = new ArrayList<>(6);
            List<Map<String,Object>> cardOptions = HomeSkillHelper.getSkillCardOptions(card.getLong(0));
            for (
                    Map<String,Object> option: cardOptions) {
                Map<String, Object> optionData = new HashMap<>(2);
                optionData.put("optionId", option.get("detailid"));
                optionData.put("optionName", option.get("optionname"));
                optionData.put("optionCode", option.get("optioncode"));
                optionData.put("optionJson", option.get("optionjson"));
                guideOptions.add(optionData);
                // Re-puts the same list on every pass, so the guideOptions key appears only when
                // the card has at least one option.
                guideData.put("guideOptions", guideOptions);
            }
            guides.add(guideData);
        }
        controlData.put("data", guides);
        // Sends the whole payload to the custom control in one call after all cards are built.
        customcontrol.setData(controlData);

    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();
        // The event arguments are JSON carrying the guideId and optionId that refresh placed in
        // the control data.
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        if (OPTION_CLICK.equals(eventName)) {
            Map<String,Object> card = HomeSkillHelper.getSkillCardDetail(jsonObject.getLong("guideId"));
            Map<String,Object> option = HomeSkillHelper.getSkillCardOptionDetail(jsonObject.getLong("optionId"));
            String optionStr = (String)option.get("optionjson");
            // Quits quietly when the option has no JSON or the card has no data table type;
            // nothing is opened or reported.
            if(StringUtils.isBlank(optionStr)){
                return;
            }
            String datatype = (String)card.get("datatabletype");
            if (StringUtils.isBlank(datatype)) {
                return;
            }
            JSONObject optionJson = JSONObject.parseObject(optionStr);


            switch (datatype){
                case KNOWLEDGE_BASE:
                    // Checks the current user's permission in the current organization; only a
                    // result of 1 lets the flow go on, and any other value shows the error.
                    long org = RequestContext.get().getOrgId();
                    int hasPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), org, null, "gptas", "gptas_knowledge_area", "3OX2NUQ005JC");
                    if(1!=hasPermission){
                        String msg = ResManager.loadKDString("无“知识领域管理”的“进入知识领域”权限，请联系管理员。","HomeSkillPlugin_2",RESOURCE);
                        getView().showErrorNotification(msg);
                        return;
                    }
                    // The knowledge base record id is read from the option JSON key
                    // data_knowledge.
                    long pkId = optionJson.getLongValue("data_knowledge");
                    DynamicObject klgallocate = BusinessDataServiceHelper.loadSingleFromCache(pkId, "gptas_klg_allocates");
                    if(klgallocate==null){
                        String msg = ResManager.loadKDString("知识库不存在或被禁用，请联系管理员重新关联知识库。","HomeSkillPlugin_3",RESOURCE);
                        getView().showErrorNotification(msg);
                        return;
                    }
                    if(klgallocate!=null){
                        // The knowledge base must load and so must its knowledge area, found
                        // through knowledgearea.masterid, before the form is opened; either
                        // missing shows its own message.
                        long areaid = klgallocate.getLong("knowledgearea.masterid");
                        DynamicObject klgarea = BusinessDataServiceHelper.loadSingleFromCache(areaid, "gptas_knowledge_area");
                        if(klgarea==null){
                            String msg = ResManager.loadKDString("知识库所在知识领域不存在或被禁用，请联系管理员重新关联知识库。","HomeSkillPlugin_4",RESOURCE);
                            getView().showErrorNotification(msg);
                            return;
                        }
                    }
                    // Opens the knowledge base record in a new main tab.
                    BaseShowParameter klgallocates = new BaseShowParameter();
                    klgallocates.setFormId("gptas_klg_allocates");
                    klgallocates.setPkId(pkId);
                    klgallocates.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    getView().showForm(klgallocates);
                    break;
                case REPORT_TEMPLATE:
                    // The template id comes from data_reporttpl and is loaded with loadSingle.
                    // When it exists, the template opens read-only in a new main tab.
                    long pkValue = optionJson.getLongValue("data_reporttpl");
                    DynamicObject reportTemplate = BusinessDataServiceHelper.loadSingle(pkValue,
                            "fgptas_fireport_template");
                    if(reportTemplate==null){
                        String msg = ResManager.loadKDString("报告模板不存在或被禁用，请联系管理员重新关联报告模板。","HomeSkillPlugin_5",RESOURCE);
                        getView().showErrorNotification(msg);
                        return;
                    }
                    BaseShowParameter showParam = new BaseShowParameter();
                    showParam.setFormId("fgptas_fireport_template");
                    showParam.setPkId(pkValue);
                    showParam.setStatus(OperationStatus.VIEW);
                    showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    getView().showForm(showParam);
                    break;
                case GPT_TASK:
                    // Only an option with clicksidebar set to true acts; otherwise this case just
                    // breaks and nothing opens.
                    Boolean sidebar = (Boolean)optionJson.get("clicksidebar");
                    long taskId = optionJson.getLongValue("data_gpttask");
                    if(sidebar){
                        // The task must exist before its details are read; its desc value becomes
                        // the sidebar text.
                        boolean isExist = HomeSkillHelper.getGPTTask(taskId);
                        if(!isExist){
                            String msg = ResManager.loadKDString("GPT任务不存在或被禁用，请联系管理员重新关联GPT任务。","HomeSkillPlugin_1",RESOURCE);
                            getView().showErrorNotification(msg);
                            return;
                        }
                        Map<String, Object> gptTaskDetail = HomeSkillHelper.getGPTTaskDetail(taskId);
                        openSideBar(taskId, (String) gptTaskDetail.get("desc"));
                    }
                    break;

            }
        }else if (OPTION_UP_CLICK.equals(eventName)) {
            // Pins the option by its id. Only on success is a notice shown and the view's refresh
            // operation run; on failure nothing is shown.
            boolean isSuccess = HomeSkillHelper.saveSkillCardOptionUp(jsonObject.getLong("optionId"));
            if(isSuccess){
                String msg = ResManager.loadKDString("置顶成功", "HomeSkillPlugin_6",
                        RESOURCE);
                getView().showSuccessNotification(msg);
                getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String key = ((Control) cellClickEvent.getSource()).getKey();
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        String key = ((Control) evt.getSource()).getKey();

    }

    /**
     * 非模态打开 ai 侧边栏
     * @param taskId
     */
    private void openSideBar (long taskId, String desc) {
        // Uses the main view's page when there is one, so the sidebar attaches to the root page
        // rather than this detail page; otherwise it falls back to this view.
        IFormView mainView = this.getView().getMainView();
        IFormView view = mainView == null ? this.getView() : mainView;

        String rootPageId = view.getPageId();

        // Calls the ai app's gai GaiService method selectProcessInSideBar with the task id, root
        // page id and description, in that order.
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService",
                "selectProcessInSideBar",
                new Object[] { taskId, rootPageId, desc });
    }
}
