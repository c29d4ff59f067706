/*
 * Edits one skill option in a popup. The caller passes a data table type and optional saved option
 * JSON. The form shows only the basedata field for that type and preloads its value and the
 * sidebar flag from the JSON. On OK, the fields are serialised back to JSON and returned to the
 * caller. Knowledge-base F7 lookups get their list parameters adjusted before they open.
 */
package kd.fi.fgptas.formplugin.skill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 技能选项配置界面插件
 *
 */
public class SkillOptionFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(SkillOptionFormPlugin.class);
    /**
     * Lowercase, so it matches the key that click lowercases.
     */
    private static final String BTN_OK = "btnok";

    @Override
    public void initialize() {
        this.addClickListeners(new String[]{BTN_OK});
        BasedataEdit dataKnowledge = this.getControl("data_knowledge");
        // Only the knowledge field gets this listener, so the other basedata fields open their
        // lookups unchanged.
        dataKnowledge.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        FormShowParameter param = this.getView().getFormShowParameter();
        String optionjson = (String) param.getCustomParam("optionjson");
        String mdatatabletype = (String) param.getCustomParam("mdatatabletype");
        // Without a table type, all three fields keep their default visibility and any option JSON
        // is ignored.
        if (StringUtils.isEmpty(mdatatabletype)) {
            return;
        }
        Map<String, String> datatableTypeMap = new HashMap<>(3);
        datatableTypeMap.put("data_knowledge", "KNOWLEDGE_BASE");
        datatableTypeMap.put("data_reporttpl", "REPORT_TEMPLATE");
        datatableTypeMap.put("data_gpttask", "GPT_TASK");
        // Stays the default when no mapping matches: for an unknown type all three fields are
        // hidden, yet the knowledge value is still loaded.
        String baseDataPropName = "data_knowledge";
        String[] properties = "data_knowledge,data_reporttpl,data_gpttask".split(",");
        for (String property : properties) {
            // For example, "REPORT_TEMPLATE" shows only data_reporttpl and makes it the property
            // to fill.
            boolean bSelect = mdatatabletype.equals(datatableTypeMap.get(property));
            BasedataEdit dataEdit = this.getControl(property);
            dataEdit.setVisible(null, bSelect);
            if (bSelect) {
                baseDataPropName = property;
            }
        }
        // Visibility is already set, so an empty JSON just leaves the fields blank.
        if (StringUtils.isEmpty(optionjson)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(optionjson);
        // Only the selected field's stored value and clicksidebar are read; any other keys in the
        // JSON are ignored.
        model.setValue(baseDataPropName, jsonObject.get(baseDataPropName));
        model.setValue("clicksidebar", jsonObject.get("clicksidebar"));
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey().toLowerCase(Locale.ENGLISH);
        if (BTN_OK.equals(key)) {
            // All three basedata fields are read, hidden ones included, so a hidden field with a
            // value is still returned.
            String[] properties = "data_knowledge,data_reporttpl,data_gpttask,clicksidebar".split(",");
            JSONObject jsonObject = new JSONObject();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            for (String property : properties) {
                Object value = dataEntity.get(property);
                // Null values are skipped, so empty fields are absent from the JSON rather than
                // null.
                if (Objects.nonNull(value)) {
                    if (value instanceof DynamicObject) {
                        // Basedata is reduced to its id, for example
                        // {"data_reporttpl":123,"clicksidebar":true}, which afterCreateNewData can
                        // pass back to setValue.
                        jsonObject.put(property, ((DynamicObject) value).get("id"));
                    } else {
                        jsonObject.put(property, value);
                    }
                }
            }
            this.getView().returnDataToParent(jsonObject.toJSONString());
        }
        // Runs for every click; only the OK key returns data first.
        this.getView().close();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("data_knowledge".equals(name)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The approved-only display flag is turned off and authority is passed as false for
            // the knowledge lookup.
            formShowParameter.setShowApproved(false);
            formShowParameter.setCustomParam("authority", Boolean.FALSE);
        }
    }

}
