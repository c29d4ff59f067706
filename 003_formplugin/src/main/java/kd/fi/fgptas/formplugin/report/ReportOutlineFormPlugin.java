/*
 * Backs a dialog for adding or editing one outline entry of a report template. The opener passes
 * the selectable parent outlines as a JSON map of id to caption in comboItems, plus either the add
 * action id or serialized editData. On creation the parent combo is filled before the fields, so a
 * parent value can match a combo item. OK builds a new outlineentry object from the fields,
 * returns it to the parent view and closes the dialog.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 大纲添加界面表单插件
 */
public class ReportOutlineFormPlugin extends AbstractFormPlugin {
    private static final String BUTTON_KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BUTTON_KEY_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setComboItems();
        intiData();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (BUTTON_KEY_OK.equals(key)) {
            this.getView().returnDataToParent(getReturnData());
            this.getView().close();
        }
    }

    /**
     * 下拉框初始化 上级大纲
     */
    private void setComboItems() {
        FormShowParameter param = this.getView().getFormShowParameter();
        String comboItemsStr = (String) param.getCustomParam("comboItems");
        if (StringUtils.isEmpty(comboItemsStr)) {
            return;
        }
        // Keys become combo values and values become captions, e.g. {"101":"Sales"} gives an item
        // with value 101.
        Map<String, String> comboMap = (Map<String, String>) SerializationUtils.fromJsonString(comboItemsStr, Map.class);
        List<ComboItem> comboItems = new ArrayList<>(comboMap.size());

        for (Map.Entry<String, String> item : comboMap.entrySet()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(item.getValue()));
            comboItem.setValue(item.getKey());
            comboItems.add(comboItem);
        }
        ComboEdit comboEdit = this.getControl("parent");
        comboEdit.setComboItems(comboItems);
    }

    /**
     * 添加：默认是叶子节点、默认是选中的节点,默认有父节点的话默认父节点
     * 编辑：初始化所有数据
     */
    private void intiData() {
        IDataModel model = this.getModel();
        FormShowParameter param = this.getView().getFormShowParameter();
        // The action id of the close callback picks the mode: callback_add_outline means add, and
        // any other id is treated as edit.
        String actionId = param.getCloseCallBack().getActionId();

        if ("callback_add_outline".equals(actionId)) {
            model.setValue("isleaf", true);

            // 选中节点给定默认上级节点
            String comboItemsStr = (String) param.getCustomParam("comboItems");
            if (StringUtils.isEmpty(comboItemsStr)) {
                return;
            }
            Map<String, String> comboMap = (Map<String, String>) SerializationUtils.fromJsonString(comboItemsStr, Map.class);
            String defaultParentId = (String) param.getCustomParam("defaultParentId");
            // The default parent is set only when it is one of the combo values; any other id is
            // ignored.
            if (comboMap.containsKey(defaultParentId)) {
                model.setValue("parent", param.getCustomParam("defaultParentId"));
            }
        } else {
            String editDataJs = (String) param.getCustomParam("editData");
            if (editDataJs != null) {
                // The row is deserialized with the outlineentry entry type of
                // fgptas_fireport_template, the same type getReturnData builds.
                EntityType entityType = EntityMetadataCache.getDataEntityType("fgptas_fireport_template").getAllEntities().get("outlineentry");
                DynamicObject editData = (DynamicObject) DataEntitySerializer.deSerializerFromString(editDataJs, entityType);
                model.setValue("outlineno", editData.getString("outlinenumber"));
                model.setValue("outlinename", editData.getString("outlinename"));
                model.setValue("isleaf", editData.getBoolean("isleaf"));
                long pid = editData.getLong("pid");
                // A pid of 0 or less leaves the combo blank; otherwise the pid is set as a string
                // to match the combo values.
                if (pid > 0) {
                    model.setValue("parent", String.valueOf(pid));
                }
            }
        }
    }

    /**
     * 返回新的大纲
     */
    private DynamicObject getReturnData() {
        IDataModel model = this.getModel();
        EntityType entityType = EntityMetadataCache.getDataEntityType("fgptas_fireport_template").getAllEntities().get("outlineentry");
        DynamicObject newOutLine = new DynamicObject(entityType);

        newOutLine.set("outlinenumber", model.getValue("outlineno"));
        newOutLine.set("outlinename", model.getValue("outlinename"));
        String parent = (String) model.getValue("parent");
        // An empty parent leaves pid unset; otherwise the combo string is parsed back to a long.
        if (StringUtils.isNotEmpty(parent)) {
            newOutLine.set("pid", Long.valueOf(parent));
        }
        return newOutLine;
    }

}
