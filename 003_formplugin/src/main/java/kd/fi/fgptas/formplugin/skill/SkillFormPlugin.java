/*
 * Drives the GPT skill edit form: it keeps the header fields mcardname and mdatatabletype mirrored
 * with the focused row of the fgptas_skillcard card entry, shows either gpttaskid or formmetaid
 * depending on the interaction mode, and opens modal dialogs for option detail and icon selection
 * whose results come back through closedCallBack. Changing datatabletype asks for confirmation,
 * with the previous value parked in the page cache so confirmCallBack can restore it on cancel or
 * clear fgptas_skillcardoption on Yes. Saving is cancelled when the icon is empty or another
 * enabled skill has the same skilltype.
 */
package kd.fi.fgptas.formplugin.skill;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * aigpt技能
 *
 */
public class SkillFormPlugin extends AbstractFormPlugin
        implements RowClickEventListener, BeforeF7SelectListener, TabSelectListener {

    private static final Log log = LogFactory.getLog(SkillFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both control keys are routed to click(); row clicks on the card grid go to
        // entryRowClick, which fills the mirror fields.
        this.addClickListeners(new String[]{"optionclick", "skilliconclick"});
        ((AbstractGrid) getControl("fgptas_skillcard")).addRowClickListener(this);
    }

    @Override
    public void initialize() {
        BasedataEdit gptTaskEdit = getControl("gpttaskid");
        // Registered here so beforeF7Select can adjust the gpttaskid lookup list before it opens.
        gptTaskEdit.addBeforeF7SelectListener(this);

        Tab tabAp = this.getView().getControl("tabap");
        // Tab switches go to tabSelected, which focuses the first card row.
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        try {
            super.propertyChanged(e);
            IDataModel model = this.getModel();
            String propName = e.getProperty().getName();
            if ("datatabletype".equals(propName)) {
                ChangeData[] valueSet = e.getChangeSet();
                // Only the first change entry is read; its old and new values decide whether to
                // prompt.
                Object propValue = valueSet[0].getNewValue();
                Object oldValue = valueSet[0].getOldValue();
                // Prompts only when a non-empty old value is replaced by a different one, so a
                // first selection from empty never asks. Example: changing A to B caches A and
                // shows the OK/Cancel dialog, whose callback id dataTableTypeConfirmCallBack
                // routes the answer to confirmCallBack.
                if (Objects.nonNull(oldValue) && StringUtils.isNotEmpty(oldValue.toString()) && !oldValue.equals(propValue)) {
                    this.getPageCache().put("datatabletype", oldValue.toString());
                    this.getView().showConfirm(ResManager.loadKDString("切换/清空数据表会清空选项的详细配置，是否确定切换/清空数据表？", "SkillFormPlugin_0", "fi-fgptas-formplugin", new Object[]{}),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("dataTableTypeConfirmCallBack", this));
                }
            } else if (propName.equals("mcardname")) {
                int rowCount = model.getEntryRowCount("fgptas_skillcard");
                // The mirror field is written back to the focused card row only when the entry has
                // rows; with no rows there is nothing to update. Example: after clicking a row
                // whose cardname is A, typing B into mcardname sets that row's cardname to B.
                if (rowCount > 0) {
                    model.setValue("cardname", model.getValue("mcardname"));
                }
            } else if (propName.equals("mdatatabletype")) {
                int rowCount = model.getEntryRowCount("fgptas_skillcard");
                if (rowCount > 0) {
                    // Writing datatabletype raises propertyChanged again, so this path can also
                    // lead to the confirm prompt above.
                    model.setValue("datatabletype", model.getValue("mdatatabletype"));
                }
            } else if (propName.equals("interactionmode")) {
                setControlVisible();
            }
        } catch (Exception ex) {
            // Any failure in change handling is logged and swallowed so the edit itself is not
            // interrupted.
            log.error("propertyChanged error:", ex);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        setControlVisible();
        Object enable = this.getModel().getValue("enable");
        // The tab area is editable only when enable holds the string 1; any other value, including
        // null, locks it.
        this.getView().setEnable("1".equals(enable), new String[]{"tabap"});
    }

    private void setControlVisible() {
        IDataModel model = this.getModel();
        String interactionmode = (String) model.getValue("interactionmode");
        // A null mode or any mode other than SIDEBAR counts as non-sidebar.
        boolean bSidebar = "SIDEBAR".equals(interactionmode);

        BasedataEdit gpttaskid = this.getControl("gpttaskid");
        BasedataEdit formmetaid = this.getControl("formmetaid");

        // Exactly one of the two lookups is shown: gpttaskid in sidebar mode, formmetaid
        // otherwise.
        gpttaskid.setVisible(null, bSidebar);
        formmetaid.setVisible(null, !bSidebar);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount("fgptas_skillcard");
        // Copies the clicked row's card name and data table type into the header mirror fields,
        // which propertyChanged later writes back to the row.
        if (rowCount > 0) {
            model.setValue("mcardname", model.getValue("cardname"));
            model.setValue("mdatatabletype", model.getValue("datatabletype"));
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("optionclick".equals(key)) {
            String optionjson = (String) this.getModel().getValue("optionjson");
            String mdatatabletype = (String) this.getModel().getValue("mdatatabletype");
            // The option detail dialog needs a data table, so it is not opened until
            // mdatatabletype is chosen.
            if (StringUtils.isEmpty(mdatatabletype)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择数据表", "SkillFormPlugin_1", "fi-fgptas-formplugin", new Object[]{}));
                return;
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fgptas_skilloptiondetail");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id skilloptiondetail routes the dialog's result to closedCallBack, which
            // stores it as optionjson.
            CloseCallBack closeCallBack = new CloseCallBack(this.getPluginName(), "skilloptiondetail");
            showParameter.setCloseCallBack(closeCallBack);
            // The current option JSON and table type are handed to the dialog as custom
            // parameters.
            showParameter.setCustomParam("optionjson", optionjson);
            showParameter.setCustomParam("mdatatabletype", mdatatabletype);
            this.getView().showForm(showParameter);
        } else if ("skilliconclick".equals(key)) {
            FormShowParameter param = new FormShowParameter();
            param.getOpenStyle().setShowType(ShowType.Modal);
            // 设置图片选择页面动态表单标识
            param.setFormId("ide_pictureselector");
            // 设置回调
            param.setCloseCallBack(new CloseCallBack(this, "shortcutCallBack"));
            // 打开页面
            this.getView().showForm(param);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // 回调函数路由
        String actionId = event.getActionId();
        if ("skilloptiondetail".equals(actionId)) {
            String returnData = (String) event.getReturnData();
            log.info("========returnData======{}", returnData);
            // An empty or null return leaves optionjson unchanged.
            if (StringUtils.isEmpty(returnData)) {
                return;
            }
            this.getModel().setValue("optionjson", returnData);
        } else if ("shortcutCallBack".equals(actionId)) {
            Map map = (Map) event.getReturnData();
            // The picture selector returns a map; its value entry becomes skillicon, and a null
            // map or empty value leaves the icon as it was.
            String value = (String) Optional.ofNullable(map).map(m -> m.get("value")).orElse(null);
            if (StringUtils.isNotEmpty(value)) {
                this.getModel().setValue("skillicon", value);
            }
        } else if ("moveentryup,moveentrydown,deleteentry".contains(actionId)) {
            this.getView().invokeOperation(actionId);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        if ("dataTableTypeConfirmCallBack".equals(key)) {
            // Any answer other than Yes undoes the switch using the old value cached by
            // propertyChanged.
            if (!MessageBoxResult.Yes.equals(evt.getResult())) {
                String oldValue = this.getPageCache().get("datatabletype");
                IDataModel model = this.getModel();
                // Init mode keeps these restoring writes from being handled as user edits that
                // would re-enter propertyChanged and prompt again; the two views are then
                // refreshed by hand.
                model.beginInit();
                model.setValue("datatabletype", oldValue);
                model.setValue("mdatatabletype", oldValue);
                model.endInit();
                this.getView().updateView("fgptas_skillcard");
                this.getView().updateView("mdatatabletype");
                return;
            }
            // On Yes the card option entry rows are removed, since their configuration belonged to
            // the previous data table.
            this.getModel().deleteEntryData("fgptas_skillcardoption");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if ("save".equals(key)) {
            String skillicon = (String) this.getModel().getValue("skillicon");
            // A missing icon cancels the save, but the duplicate check below still runs.
            if (StringUtils.isEmpty(skillicon)) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“GPT技能图标”。", "SkillFormPlugin_4", "fi-fgptas-formplugin", new Object[]{}));
                args.setCancel(true);
            }
            // Excluding the record's own id lets a skill be re-saved without matching itself; only
            // enabled skills count as duplicates.
            QFilter f1 = new QFilter("skilltype", "=", this.getModel().getValue("skilltype"));
            QFilter f2 = new QFilter("id", "!=", this.getModel().getValue("id"));
            QFilter f3 = new QFilter("enable", "=", "1");
            boolean exists = QueryServiceHelper.exists("fgptas_skill", new QFilter[]{f1, f2, f3});
            if (exists) {
                this.getView().showTipNotification(ResManager.loadKDString("关联GPT技能类型重复，请修改GPT技能类型后再保存。", "SkillFormPlugin_3", "fi-fgptas-formplugin",
                        new Object[]{}));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        // Sets ShowApproved to false and passes authority=false as a custom parameter to the
        // gpttaskid selection list.
        formShowParameter.setShowApproved(false);
        formShowParameter.setCustomParam("authority", Boolean.FALSE);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        Tab tabAp = this.getView().getControl("tabap");
        String currentTab = tabAp.getCurrentTab();
        // Entering the card tab selects the first card row; a null control is skipped.
        if ("tabcard".equals(currentTab)) {
            CardEntry skillcard = this.getControl("fgptas_skillcard");
            Optional.ofNullable(skillcard).ifPresent(s -> s.selectRows(0));
        }
    }

    private void billListShow(String billFormId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }

}
