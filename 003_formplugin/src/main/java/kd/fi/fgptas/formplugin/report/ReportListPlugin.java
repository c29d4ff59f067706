/*
 * Drives the list page for fgptas_report documents, which shows the same records either as a grid
 * in the bill list (view type "1") or as cards rendered by a custom control from JSON (any other
 * view type). The page cache carries state between requests: the current view type, the serialized
 * fast-search filters, the ids waiting for delete confirmation, the last clicked row, and a word
 * id waiting on a mutex release. A search builds organisation-scoped filters on the bill list and
 * caches the fast filters; setFilter and refreshCardList then add those cached filters back on
 * each refresh. When the page is created it selects the grid view and checks the privacy
 * agreements. Dialogs opened here report back through closedCallBack or confirmCallBack, which
 * choose what to do from the action or callback id.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fgptas.business.report.helper.ReportConfigHelper;
import kd.fi.fgptas.business.report.helper.ReportHelper;
import kd.fi.fgptas.business.report.helper.ReportMutexHelper;
import kd.fi.fgptas.common.constant.ReportConstants;
import kd.fi.fgptas.common.utils.LongUtil;
import kd.fi.fgptas.common.utils.PrivacyUtil;
import kd.fi.fgptas.common.utils.SerializationUtil;

/**
 * 功能：智能文档 列表
 */
public class ReportListPlugin extends AbstractListPlugin implements SearchClickListener, HyperLinkClickListener, FilterContainerInitListener {


    protected static final String CTL_BILLLISTAP = "billlistap";
    protected static final String CTL_CUSTOMCONTROLAP = "customcontrolap";

    protected static final String CTL_TOOLBAR_AP = "toolbarap";

    protected static final String BTN_ADDNEW = "btn_addnew";
    protected static final String BTN_DEL = "btn_del";
    protected static final String BTN_REFRESH = "btn_refresh";
    protected static final String BTN_BASEINFO = "btn_baseinfo";
    protected static final String BTN_DOWNLOAD = "btn_download";

    protected static final String BTN_CLOSE = "btn_close";
    protected static final String BTN_LISTVIEW = "btn_listview";
    protected static final String BTN_CARDVIEW = "btn_cardview";

    /**
     * Callback id for the Yes/No box shown by deleteOper; confirmCallBack runs deleteResult only
     * for this id and a Yes answer.
     */
    protected static final String CALLBACKID_DEL_CONFIRM = "callbackid_del_confirm";

    protected static final String FILTERCONTAINERAP = "filtercontainerap";
    /**
     * Page-cache key for the fast-search filters as JSON, written by the search click and read by
     * setFilter and refreshCardList.
     */
    protected static final String CACHE_FASTQFILTERS = "fastQFilters";
    /**
     * Page-cache key for the ids chosen for deletion, kept as JSON because the confirmation answer
     * arrives in a later request.
     */
    protected static final String CACHE_DELETE_PKIDS = "cache_delete_pkids";

    /**
     * Page-cache key for the primary key of the last clicked row, or an empty string;
     * afterDoOperation reads it for the "donothing" operation.
     */
    protected static final String CACHE_CELLCLLCIK_PKID = "cache_cellcllcik_pkid";

    /**
     * Page-cache key for the word id whose design view was refused by the mutex, so it can be
     * opened after the lock is dropped.
     */
    protected static final String CACHE_DROPMUTEX_WORDID = "cache_dropmutex_wordid";

    /**
     * Page-cache key for the current view: "1" is the grid and anything else, including no value,
     * is treated as the card view.
     */
    protected static final String CACHE_VIEW_TYPE = "cache_view_type";

    /**
     * Keys looked up in the tree/related-query map from the search event: the field name is read
     * from the first element and the values are the ids to filter by.
     */
    private static final String VALUE = "Value";
    private static final String FIELD_NAME = "FieldName";
    private static final String CLOSEFSP = "closefsp";
    /**
     * Action id handled in closedCallBack; the returned map carries a serialized TaskInfo whose
     * data may hold errMsg or msg.
     */
    private static final String CLOSE_REPORT_JOB_KEY = "ReportJobClose";
    /**
     * Error codes compared with errMsg in the job-close callback to choose which agreement dialog
     * to open.
     */
    private static final String ERR_PRICACY = "ai.gai.50004";
    private static final String ERR_SERVICE = "ai.gai.50003";
    private static final String RESOURCE = "fi-fgptas-formplugin";
    /**
     * Callback id for the notice telling a non-admin user that the tenant agreement is unsigned.
     */
    private static final String AGREEMENTCONFIRM = "agreementConfirm";
    /**
     * Used both as the action id of the privacy tip dialog and as a parent-page cache key that
     * makes the tip show once.
     */
    private static final String PRICACYtIPFSP = "pricacytipfsp";
    private static final String TENANT_CLOSEFSP = "tenantclosefsp";


    /**
     * Binds the filter container to fgptas_report and, after it binds its data, restricts the grid
     * to the organisations the user has picked.
     */
    @Override
    public void initialize() {
        super.initialize();

        FilterContainer fc = this.getControl(FILTERCONTAINERAP);
        fc.addFilterContainerInitListener(this);

        fc.setEntityId("fgptas_report");
        fc.setBillFormId("fgptas_report");

        fc.addSearchClickListener(this);

        ControlContext context = fc.getContext();
        BillList billList = this.getView().getControl(CTL_BILLLISTAP);

        // 设置权限
        fc.addAfterBindDataListener(afterBindDataEvent -> {
            // The filter list is taken from the container context and extended in place; if no
            // main organisation is selected, no entity condition is added.
            List<QFilter> qFilters = context.getClientQueryFilterParameter().getQFilters();
            List<Long> selectedMainOrgIds = context.getSelectedMainOrgIds();
            if (selectedMainOrgIds.size() > 0) {
                qFilters.add(new QFilter("entity", "in", selectedMainOrgIds));
            }
            billList.setClientQueryFilterParameter(new FilterParameter(qFilters, null));
        });

    }

    /**
     * Toolbar items and the two view buttons are both registered, so view switching works from
     * either place; the hyperlink and row-click listeners feed hyperLinkClick and listRowClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addItemClickListeners(CTL_TOOLBAR_AP);
        this.addClickListeners(BTN_LISTVIEW, BTN_CARDVIEW);

        BillList billList = this.getControl(CTL_BILLLISTAP);
        billList.addHyperClickListener(this);

        billList.addListRowClickListener(this);

    }

    /**
     * Sets up the grid view before the privacy check; the check's Boolean result is not used here,
     * because any dialog it needs is opened inside isAgreePrivacy.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 默认是表格视图
        this.changeView("1");
        this.isAgreePrivacy();

    }

    /**
     * Handles toolbar buttons; base info reads the selection from the bill list in grid view, and
     * in card view passes a request built by ReportHelper.dataListOperate to the custom control.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String viewType = this.getPageCache().get(CACHE_VIEW_TYPE);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case BTN_ADDNEW:
                this.addOper();
                break;
            case BTN_BASEINFO:
                if ("1".equals(viewType)) {
                    Long[] selectedIds = this.getSelectedIds();
                    this.baseInfoOper(selectedIds);
                } else {
                    this.SendToVue(ReportHelper.dataListOperate(BTN_BASEINFO));
                }
                break;
            case BTN_REFRESH:
                this.refreshOper();
                break;
            case BTN_LISTVIEW:
                this.changeView("1");
                break;
            case BTN_CARDVIEW:
                this.changeView("0");
                break;
            case BTN_CLOSE:
                this.existOper();
                break;
        }

    }

    /**
     * Handles the standalone view buttons with the same view switch as the toolbar items.
     */
    @Override
    public void click(EventObject evt) {

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_LISTVIEW:
                this.changeView("1");
                break;
            case BTN_CARDVIEW:
                this.changeView("0");
                break;
        }

    }

    /**
     * Rebuilds the client filters of the bill list from the search event, applies the organisation
     * scope, caches the fast filters and refreshes the current view.
     */
    @Override
    public void click(SearchClickEvent e) {

        super.click(e);

        BillList billList = this.getView().getControl(CTL_BILLLISTAP);
        List<QFilter> fastQFilters = e.getFastQFilters();

        // 客户端非快速查询的过滤条件
        List<QFilter> clientQFilter = e.getFilterParameter().getQFilters();

        // key=属性名称,value=过滤条件
        Map<String, QFilter> qFilterMap = clientQFilter.stream().filter(q -> !"enable".equals(q.getProperty()))
                .collect(Collectors.toMap(QFilter::getProperty, s -> s));

        // 获取 树和关联查询 条件
        Map<String, List<Object>> currentCommonFilter = e.getCurrentCommonFilter();
        Set<Map.Entry<String, List<Object>>> entries = currentCommonFilter.entrySet();
        String fieldName = "";
        List<Object> value = new ArrayList<>();
        List<Object> rawValue = new ArrayList<>();
        // Example: FieldName ["org"] and Value ["101", "", "102"] give fieldName "org" and
        // rawValue ["101", "", "102"]; the loop below turns this into value [101, 102].
        for (Map.Entry<String, List<Object>> entry : entries) {
            if (FIELD_NAME.equals(entry.getKey())) {
                fieldName = entry.getValue().get(0).toString();
            }
            if (VALUE.equals(entry.getKey())) {
                rawValue = entry.getValue();
            }
        }
        // Each value must be a String of digits: empty strings are skipped, and the rest go
        // through Long.valueOf. Values are not collected when the field is "enable".
        if (null != rawValue && !"enable".equals(fieldName) && rawValue.size() > 0) {
            for (Object rawObject : rawValue) {
                String id = (String) rawObject;
                if (StringUtils.isNotEmpty(id)) {
                    value.add(Long.valueOf(id));
                }
            }
        }
        // Replaces any existing condition on the same field with an "in" over the parsed ids. For
        // "enable", or when no ids were parsed, nothing is removed from the map lookup or added.
        QFilter qFilter = qFilterMap.get(fieldName);
        if (null != qFilter) {
            clientQFilter.remove(qFilter);
        }
        if (null != value && value.size() > 0) {
            clientQFilter.add(new QFilter(fieldName, "in", value));
        }

        // 主业务组织默认权限
        List<Long> selectedMainOrgIds = ((FilterContainer) this.getControl(FILTERCONTAINERAP)).getContext().getSelectedMainOrgIds();
        // With organisations selected, an absent entity condition is added, and an existing one is
        // narrowed to the selection. Example: [1, 2, 2, 3] against selected [2, 3, 4] gives [2, 2,
        // 3] after retainAll, then [2, 3] after distinct.
        QFilter entityFilter = qFilterMap.get("entity");
        if (null == entityFilter && selectedMainOrgIds.size() > 0) {
            clientQFilter.add(new QFilter("entity", "in", selectedMainOrgIds));
        } else if (null != entityFilter && selectedMainOrgIds.size() > 0) {
            // Assumes the value of the entity condition is a mutable List of Long.
            List<Long> filterValue = (List<Long>) entityFilter.getValue();
            filterValue.retainAll(selectedMainOrgIds);
            filterValue = filterValue.stream().distinct().collect(Collectors.toList());
            entityFilter.__setValue(filterValue);
        }

        billList.setClientQueryFilterParameter(new FilterParameter(clientQFilter, null));

        // The cache is cleared when there are no fast filters, so later refreshes do not reuse
        // conditions from an earlier search.
        IPageCache pageCache = getPageCache();
        if (!CollectionUtils.isEmpty(fastQFilters)) {
            pageCache.put(CACHE_FASTQFILTERS, SerializationUtil.toQFilterListJson(fastQFilters));
        } else {
            pageCache.remove(CACHE_FASTQFILTERS);
        }
        this.refreshOper();

    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    /**
     * Adds the cached fast-search filters to the grid query. refreshBillList also registers this
     * method, so the cached filters apply on each grid refresh.
     */
    @Override
    public void setFilter(SetFilterEvent e) {

        super.setFilter(e);

        // 快速查询条件
        List<QFilter> qFilters = e.getQFilters();
        String fastQFiltersJson = getPageCache().get(CACHE_FASTQFILTERS);
        if (StringUtils.isNotEmpty(fastQFiltersJson)) {
            List<QFilter> fastQFilters = SerializationUtil.fromQFilterListJson(fastQFiltersJson);
            if (!CollectionUtils.isEmpty(fastQFilters)) {
                qFilters.addAll(fastQFilters);
            }
        }

    }

    /**
     * Dispatches on the action id given when the dialog was opened; ids not listed here, such as
     * "editClose", fall to default and do nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        switch (actionId) {
            case "fgptas_report":
                // The report form returns null when it closes without saving, so no notice or
                // refresh is shown.
                if (e.getReturnData() == null) {
                    return;
                }

                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ReportListPlugin_0", RESOURCE));
                this.refreshOper();
                break;
            case CLOSEFSP:
                // 关闭隐私个人协议展示界面，刷新列表界面
                this.getView().invokeOperation("refresh");
                break;
            case TENANT_CLOSEFSP:
                // 关闭租户协议展示界面
                if (null == e.getReturnData()) {
                    this.getView().close();
                    return;
                }
                // 租户签署，执行后续操作
                this.getView().invokeOperation("refresh");
                break;
            case PRICACYtIPFSP:
                // 隐私提示确认后，打开用户协议
                if (null != e.getReturnData()) {
                    openDialog("gai_privacy_agreement", "userAgreement", CLOSEFSP);
                }
                break;
            case CLOSE_REPORT_JOB_KEY:
                Map<String, String> data = (Map<String, String>) e.getReturnData();
                if (ObjectUtils.isEmpty(data)) {
                    return;
                }
                // 后台任务信息
                TaskInfo taskinfo = JSONObject.parseObject(data.get("taskinfo"), TaskInfo.class);
                // Task data that is empty is parsed as "{}", so neither errMsg nor msg is found
                // and nothing is shown.
                JSONObject feedBackMsg = JSONObject.parseObject(StringUtils.isEmpty(taskinfo.getData()) ? "{}" : taskinfo.getData());
                if (feedBackMsg.containsKey("errMsg")) {
                    if (ERR_PRICACY.equals(feedBackMsg.getString("errMsg"))) {
                        // 调用业务系统的服务失败，用户维度未签协议
                        openDialog("fgptas_privacy_tip", "", PRICACYtIPFSP);
                    } else if (ERR_SERVICE.equals(feedBackMsg.getString("errMsg"))) {
                        // 调用业务系统的服务失败，租户维度未签协议
                        openDialog("gai_privacy_agreement", "tenantAgreement", CLOSEFSP);
                    } else {
                        this.getView().showErrorNotification(feedBackMsg.getString("errMsg"));
                    }
                } else if (feedBackMsg.containsKey("msg")) {
                    this.getView().showTipNotification(feedBackMsg.getString("msg"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the agreement flags in order, and the first unmet condition opens its dialog and
     * returns FALSE. Every branch it reaches expects the flags it reads to be present, since a
     * missing key would fail on unboxing. Example: isAdmin false with adminAgree false shows a
     * notice with a single relabelled OK button.
     */
    private Boolean isAgreePrivacy() {
        Map<String, Boolean> agreePrivacy = PrivacyUtil.isAgreePrivacy();
        if (agreePrivacy.get("error")) {
            String msg = ResManager.loadKDString("请求GPT开发平台协议出错", "PrivacyTipPlugin_2", RESOURCE);
            this.getView().showErrorNotification(msg);
            return Boolean.FALSE;
        } else if (agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            openDialog("gai_privacy_agreement", "tenantAgreement", TENANT_CLOSEFSP);
            return Boolean.FALSE;
        } else if (!agreePrivacy.get("isAdmin") && !agreePrivacy.get("adminAgree")) {
            Map<Integer, String> btnNameMap = new HashMap<>(2);
            btnNameMap.put(MessageBoxResult.OK.getValue(), "我知道了");
            String title = ResManager.loadKDString("未签署服务处理协议，请联系管理员。", "PrivacyTipPlugin_3", RESOURCE);
            String msg = ResManager.loadKDString("您的企业还未签署苍穹GPT服务协议，请联系管理员进行签署。", "PrivacyTipPlugin_4", RESOURCE);
            this.getView().showConfirm(title, msg, MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener(AGREEMENTCONFIRM), btnNameMap);
            return Boolean.FALSE;
        } else if (agreePrivacy.get("adminAgree") && !agreePrivacy.get("userAgree") && StringUtils.isEmpty(this.getView().getParentView().getPageCache().get(PRICACYtIPFSP))) {
            this.getView().getParentView().getPageCache().put(PRICACYtIPFSP, "1");
            openDialog("fgptas_privacy_tip", "", PRICACYtIPFSP);
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Opens a modal agreement form of the given type; actionId decides which closedCallBack branch
     * handles its close.
     */
    public void openDialog(String dialogType, String agreeType, String actionId) {
        // Marks this page as having shown an agreement dialog.
        this.getView().getPageCache().put("showAgreement", "true");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(dialogType);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("agreementType", agreeType);
        fsp.setCustomParam("htmlTip", ResManager.loadKDString("您尚未签署GPT隐私政策，建议您通过隐私政策详情进行签署，以完整体验GPT财务助手功能。", "PrivacyTipPlugin_1", RESOURCE));
        fsp.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(fsp);
    }

    /**
     * Handles answers from the delete confirmation, the mutex-drop prompt and the
     * unsigned-agreement notice.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {

        super.confirmCallBack(e);

        String callBackId = e.getCallBackId();
        switch (callBackId) {
            case CALLBACKID_DEL_CONFIRM:

                if (e.getResult().equals(MessageBoxResult.Yes)) {
                    this.deleteResult();
                }

                break;
            case ReportMutexHelper.CALLBACKID_MUTEXDROP:
                if (e.getResult().equals(MessageBoxResult.Yes)) {
                    // The design view is reopened only after the lock is released, and only when a
                    // positive word id was cached by hyperLinkClick.
                    boolean wordFlag = ReportMutexHelper.viewRelease(this);
                    if (wordFlag) {
                        Long wordId = LongUtil.toLong(this.getPageCache().get(CACHE_DROPMUTEX_WORDID));
                        if (wordId != null && wordId > 0) {
                            openDesignView(wordId);
                        }
                    }
                }
                break;
            case AGREEMENTCONFIRM:
                if (MessageBoxResult.Cancel.equals(e.getResult())) {
                    this.getView().close();
                }
                break;
        }
    }

    /**
     * Handles hyperlinks in the grid: the number column opens or reuses the design tab, and the
     * model name column shows the linked template read-only.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        BillListHyperLinkClickEvent e = (BillListHyperLinkClickEvent) evt;
        String fieldName = e.getFieldName();

        ListSelectedRow currentRow = e.getCurrentRow();
        if (currentRow == null) {
            return;
        }

        // Assumes the primary key of a report row is a Long.
        Long wordId = (Long) currentRow.getPrimaryKeyValue();
        IFormView mainPageView = this.getView().getMainView();

        if ("number".equals(fieldName)) {

            String formId = "fgptas_report_design";
            // The page id must match the one openDesignView assigns, so that an open design tab is
            // found and activated rather than opened twice.
            String pageId = this.getDesignPageId(wordId);
            if (mainPageView != null
                    && mainPageView.getView(pageId) != null) {
                IFormView childFormView = mainPageView.getView(pageId);
                childFormView.activate();
                this.getView().sendFormAction(childFormView);
            } else {
                // 判断是否互斥
                if (ReportMutexHelper.viewRequire(this, String.valueOf(wordId), formId)) {
                    openDesignView(wordId);
                } else {
                    this.getPageCache().put(CACHE_DROPMUTEX_WORDID, String.valueOf(wordId));
                }
            }

        } else if ("model_name".equals(fieldName)) {

            // Loads only the model reference of the report, then opens that template by its id in
            // view status.
            DynamicObject model = BusinessDataServiceHelper.loadSingle(wordId, "fgptas_report", "model");
            BaseShowParameter showParam = new BaseShowParameter();
            showParam.setFormId("fgptas_fireport_template");
            showParam.setPkId(model.getDynamicObject("model").getLong("id"));
            showParam.setStatus(OperationStatus.VIEW);
            showParam.setCloseCallBack(new CloseCallBack(this, "editClose"));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParam);

        }

    }

    /**
     * Records the clicked row's key, or an empty string when there is none, for afterDoOperation
     * to use later.
     */
    @Override
    public void listRowClick(ListRowClickEvent args) {
        super.listRowClick(args);

        String pkId = "";
        if (args.getCurrentListSelectedRow() != null && args.getCurrentListSelectedRow().getPrimaryKeyValue() != null) {
            pkId = args.getCurrentListSelectedRow().getPrimaryKeyValue().toString();
        }
        getPageCache().put(CACHE_CELLCLLCIK_PKID, pkId);

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);


    }

    /**
     * Handles operations after the framework runs them: "donothing" opens the visualization of the
     * last clicked row, and download and delete read the grid selection or hand the request to the
     * card control.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        String viewType = this.getPageCache().get(CACHE_VIEW_TYPE);

        if ("donothing".equals(e.getOperateKey())) {

            // Returns unless a positive id was cached by listRowClick.
            Long wordId = LongUtil.toLong(this.getPageCache().get(CACHE_CELLCLLCIK_PKID));
            if (wordId == null || wordId <= 0) {
                return;
            }
            DynamicObject word = ReportHelper.getWord(wordId);

            IFormView mainPageView = this.getView().getMainView();
            IFormView parentView = this.getView().getParentView();

            String formId = "fatvs_aiword_reportshow";
            // The page id is the word id followed by the form id, so each report has one
            // visualization tab, which is activated if already open.
            String pageId = wordId + formId;

            if (mainPageView != null
                    && mainPageView.getView(pageId) != null) {

                IFormView childFormView = mainPageView.getView(pageId);
                childFormView.activate();
                this.getView().sendFormAction(childFormView);

            } else {

                String tips = ResManager.loadKDString("可视化", "ReportListPlugin_1", RESOURCE);
                Map<String, Object> customParams = new HashMap<>(8);
                customParams.put("wordId", wordId);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId(formId);
                formShowParameter.setCustomParams(customParams);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setCaption(word.getString("name") + "-" + tips);
                formShowParameter.setPageId(pageId);
                // The tab is opened only through the parent view; without a parent view nothing is
                // shown.
                if (parentView != null) {
                    parentView.showForm(formShowParameter);
                    this.getView().sendFormAction(parentView);
                }

            }

        } else if ("download".equals(e.getOperateKey())) {
            if ("1".equals(viewType)) {
                Long[] selectedIds = getSelectedIds();
                this.downloadOper(selectedIds);
            } else {
                this.SendToVue(ReportHelper.dataListOperate(BTN_DOWNLOAD));
            }
        } else if ("delete".equals(e.getOperateKey())) {
            if ("1".equals(viewType)) {
                Long[] selectedIds = getSelectedIds();
                this.deleteOper(selectedIds);
            } else {
                this.SendToVue(ReportHelper.dataListOperate(BTN_DEL));
            }
        }

    }

    /**
     * Receives events from the card control; only the operate event is handled, and its argument
     * is the JSON read by evOperate.
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();

        if (eventName.equals(ReportConstants.CallBackType.EVENT_OPERATE.toString())) {
            // 操作栏按钮
            this.evOperate(eventArgs);
        }
    }

    /**
     * Opens the editable design tab when the WPS configuration is marked available; otherwise it
     * falls back to a modal text view.
     */
    private void openDesignView(Long wordId) {
        JSONObject wpsSetting = ReportConfigHelper.getWpsConfig();
        if (!wpsSetting.getBoolean("available")) {
            openTextView(wordId);
            return;
        }

        String pageId = this.getDesignPageId(wordId);
        DynamicObject word = ReportHelper.getWord(wordId);
        String formId = "fgptas_report_design";
        IFormView parentView = this.getView().getParentView();
        String tips = ResManager.loadKDString("编辑", "ReportListPlugin_2", RESOURCE);
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("pkId", wordId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCaption(word.getString("name") + "-" + tips);
        formShowParameter.setPageId(pageId);
        // The tab opens through the parent view when there is one, and through this view
        // otherwise.
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            this.getView().sendFormAction(parentView);
        } else {
            this.getView().showForm(formShowParameter);
            this.getView().sendFormAction(this.getView());
        }
    }

    private void openTextView(Long wordId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("fgptas_report_text");
        formShowParameter.setCustomParam("pkId", wordId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "editClose"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Example: list page id "p1" and word id 42 give "p142"; hyperLinkClick and openDesignView
     * both rely on this value to find the same tab.
     */
    private String getDesignPageId(Long wordId) {
        // 编辑界面采用独立pageId
        return this.getView().getPageId() + wordId;
    }

    /**
     * 操作列事件处理
     */
    protected void evOperate(String eventArgs) {
        // Expects {"type": ..., "items": [...]}. Example: {"type": "btn_del", "items": ["5", "7"]}
        // gives ids [5, 7] and calls deleteOper; "open" uses only the first id.
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        String type = jsonObject.getString("type");
        JSONArray items = jsonObject.getJSONArray("items");
        List<Long> ids = new ArrayList<>(2);
        for (Object obj : items) {
            ids.add(LongUtil.toLong(obj));
        }
        // An empty type or no items ends handling without any notice.
        if (StringUtils.isEmpty(type) || ids.size() == 0) {
            return;
        }

        if (BTN_BASEINFO.equals(type)) {
            this.baseInfoOper(ids.toArray(new Long[0]));
        } else if (BTN_DEL.equals(type)) {
            this.deleteOper(ids.toArray(new Long[0]));
        } else if ("open".equals(type)) {
            this.openDesignView(ids.get(0));
        }

    }

    /**
     * 新增操作
     */
    protected void addOper() {

        // Opens a modal new-report form; its close callback id "fgptas_report" makes
        // closedCallBack refresh the list after a save.
        BaseShowParameter param = new BaseShowParameter();
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("fgptas_report");
        param.setCaption(ResManager.loadKDString("财务报告", "ReportListPlugin_3", RESOURCE));
        param.setStatus(OperationStatus.ADDNEW);
        param.setCloseCallBack(new CloseCallBack(this, "fgptas_report"));

        this.getView().showForm(param);

    }

    /**
     * 刷新
     */
    protected void refreshOper() {
        // A missing view type does not equal "1", so it refreshes the card list.
        String viewType = this.getPageCache().get(CACHE_VIEW_TYPE);
        if ("1".equals(viewType)) {
            this.refreshBillList();
        } else {
            refreshCardList();
        }
    }

    /**
     * 删除
     */
    protected void deleteOper(Long[] selectedIds) {

        // A null selection (nothing chosen in the grid) or an empty array only shows a tip.
        if (selectedIds == null || selectedIds.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要删除的数据。", "ReportListPlugin_4", RESOURCE));
            return;
        }

        // Only the ids are kept until the answer comes back through CALLBACKID_DEL_CONFIRM;
        // deleteResult reads them again.
        this.getPageCache().put(CACHE_DELETE_PKIDS, JSON.toJSONString(selectedIds));

        this.getView().showConfirm(
                ResManager.loadKDString("确认是否删除？", "ReportListPlugin_5", RESOURCE),
                MessageBoxOptions.YesNo,
                new ConfirmCallBackListener(CALLBACKID_DEL_CONFIRM, this));

    }

    /**
     * 删除操作
     */
    private void deleteResult() {

        String msg = "";
        String pkIdsStr = this.getPageCache().get(CACHE_DELETE_PKIDS);
        if (StringUtils.isEmpty(pkIdsStr)) {
            return;
        }

        List<Long> source = JSON.parseObject(pkIdsStr, List.class);
        List<Long> ids = new ArrayList<>(2);

        // 校验ID 防止重复删除
        for (Long id : source) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "fgptas_report");
            if (dynamicObject == null) {
                String deletedFormat = ResManager.loadKDString("%s已删除，请刷新列表数据后再操作。", "ReportListPlugin_6", RESOURCE);
                msg = String.format(deletedFormat, id);
                this.getView().showTipNotification(msg);
                continue;
            }
            ids.add(dynamicObject.getLong("id"));
        }

        if (ids.size() > 0) {
            // 删除
            QFilter filter = new QFilter("id", "in", ids);
            DeleteServiceHelper.delete("fgptas_report", filter.toArray());
            msg = String.format(ResManager.loadKDString("成功删除%s条数据。", "ReportListPlugin_7", RESOURCE), ids.size());
            this.getView().showSuccessNotification(msg);
        }

        this.refreshOper();

    }

    /**
     * 基础属性操作
     */
    protected void baseInfoOper(Long[] selectedIds) {

        // Requires exactly one selected id; none or several only show a tip. The form opens in
        // edit mode and uses the same close callback as addOper.
        if (selectedIds != null && selectedIds.length == 1) {
            BaseShowParameter param = new BaseShowParameter();
            param.getOpenStyle().setShowType(ShowType.Modal);
            param.setFormId("fgptas_report");
            param.setPkId(selectedIds[0]);
            param.setCaption(ResManager.loadKDString("智能文档", "ReportListPlugin_9", RESOURCE));
            param.setStatus(OperationStatus.EDIT);
            param.setCloseCallBack(new CloseCallBack(this, "fgptas_report"));

            this.getView().showForm(param);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行。", "ReportListPlugin_8", RESOURCE));
        }

    }

    /**
     * 下载
     */
    protected void downloadOper(Long[] selectedIds) {

        // Requires exactly one id, and a document whose url field is not empty; the url is turned
        // into a full attachment address and sent to the client as a download action.
        if (selectedIds != null && selectedIds.length == 1) {

            DynamicObject word = ReportHelper.getWord(LongUtil.toLong(selectedIds[0]));
            if (word != null
                    && StringUtils.isNotEmpty(word.getString("url"))) {
                String docUrl = UrlService.getAttachmentFullUrl(word.getString("url"));
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", docUrl);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("文档为空，下载失败。", "ReportListPlugin_10", RESOURCE));
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行。", "ReportListPlugin_8", RESOURCE));
        }

    }

    /**
     * 关闭
     */
    protected void existOper() {
        this.getView().close();
    }

    /**
     * 视图切换
     */
    protected void changeView(String viewType) {

        if ("1".equals(viewType)) {

            this.getView().setVisible(true, "flexpanelaplist");
            this.getView().setVisible(false, "flexpanelapcard");

            this.refreshBillList();
        } else {

            this.getView().setVisible(false, "flexpanelaplist");
            this.getView().setVisible(true, "flexpanelapcard");

            this.refreshCardList();
        }
        this.getPageCache().put(CACHE_VIEW_TYPE, viewType);
    }

    /**
     * Returns null rather than an empty array when nothing is selected; callers treat null as no
     * selection.
     */
    private Long[] getSelectedIds() {
        BillList billList = this.getView().getControl(CTL_BILLLISTAP);
        if (billList.getSelectedRows().size() == 0) {
            return null;
        }

        Object[] result = billList.getSelectedRows().getPrimaryKeyValues();

        return Arrays.stream(result).map(m -> LongUtil.toLong(m)).toArray(Long[]::new);
    }

    /**
     * 刷新列表
     */
    private void refreshBillList() {
        // Registers setFilter so that the cached fast filters join the query, and clears the
        // selection so that later base-info, download and delete actions do not use rows from
        // before the refresh.
        BillList billList = this.getView().getControl(CTL_BILLLISTAP);
        billList.addSetFilterListener(this::setFilter);
        billList.clearSelection();
        billList.refresh();
    }

    /**
     * 刷新卡片列表
     */
    private void refreshCardList() {
        // Builds the card data from the bill list's current client filters (organisation and
        // search conditions) plus the cached fast filters, then pushes the JSON from
        // ReportHelper.dataCardList to the card control.
        BillList billList = this.getView().getControl(CTL_BILLLISTAP);
        List<QFilter> qFilters = billList.getClientQueryFilterParameter().getQFilters();
        String fastQFiltersJson = getPageCache().get(CACHE_FASTQFILTERS);
        if (StringUtils.isNotEmpty(fastQFiltersJson)) {
            List<QFilter> fastQFilters = SerializationUtil.fromQFilterListJson(fastQFiltersJson);
            if (!CollectionUtils.isEmpty(fastQFilters)) {
                qFilters.addAll(fastQFilters);
            }
        }
        JSONObject result = ReportHelper.dataCardList(qFilters);
        SendToVue(result);
    }

    /**
     * Sets the data of the custom control that renders the card view; this is the only way this
     * page passes data to it.
     */
    protected void SendToVue(Object data) {
        CustomControl custom = this.getView().getControl(CTL_CUSTOMCONTROLAP);
        custom.setData(data);
    }

    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
    }


}
