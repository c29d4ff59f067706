/*
 * Edits the length setting of a text-type field in a popup and returns the updated field
 * configuration as JSON. The opening page passes the field's configuration as a JSON string in the
 * "fieldValue" custom parameter. After new data is created, each property listed in the local
 * table (only maxLength) is copied from that JSON into the model. On OK, checkFieldProperties must
 * pass first. The original JSON is then re-parsed, or a new object is created when it is absent.
 * The listed properties are overwritten from the model, other keys are kept, and the object is
 * returned to the parent before the popup closes.
 */
package kd.fi.fgptas.formplugin.datatable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * description:  预置字段选择文本类字段，点击弹出本地文本类型字段配置界面文本类型配置界面
 */
public class TextFieldPopFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";


    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        FormShowParameter param = this.getView().getFormShowParameter();
        String fieldJson = (String) param.getCustomParam("fieldValue");
        // An empty or missing parameter leaves the model's default values in place.
        if (StringUtils.isEmpty(fieldJson)) {
            return;
        }
        // Each entry pairs a model/JSON key with a display label; only index 0, the key, is read
        // in this loop.
        String[][] FIELD_PROPERTIES = new String[][]{
                {"maxLength", ResManager.loadKDString("长度", "TextFieldPopFormPlugin_1", "fi-fgptas-formplugin", new Object[0]),},
        };
        JSONObject jsonObject = JSON.parseObject(fieldJson);
        for (String[] properties : FIELD_PROPERTIES) {
            // A key absent from the JSON passes null into the model.
            model.setValue(properties[0], jsonObject.get(properties[0]));
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey().toLowerCase(Locale.ENGLISH);
        switch (key) {
            case BTN_OK:
                returnData();
                break;
            default:
                break;
        }
    }

    private void returnData() {
        // A true result means validation failed; the notification is already shown, so the popup
        // stays open.
        if (checkFieldProperties()) {
            return;
        }
        String[][] FIELD_PROPERTIES = new String[][]{
                {"maxLength", ResManager.loadKDString("长度", "TextFieldPopFormPlugin_1", "fi-fgptas-formplugin", new Object[0])},
        };
        IDataModel model = this.getModel();
        FormShowParameter param = this.getView().getFormShowParameter();
        String fieldJson = (String) param.getCustomParam("fieldValue");
        JSONObject jsonObject = null;
        // Re-reading the original parameter keeps keys the popup does not edit. For example,
        // {"type":"text","maxLength":50} edited to 100 returns {"type":"text","maxLength":100}.
        if (StringUtils.isEmpty(fieldJson)) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = JSON.parseObject(fieldJson);
        }
        DynamicObject dataEntity = model.getDataEntity();
        for (String[] properties : FIELD_PROPERTIES) {
            jsonObject.put(properties[0], dataEntity.get(properties[0]));
        }
        this.getView().returnDataToParent(jsonObject);
        this.getView().close();
    }

    private boolean checkFieldProperties() {
        boolean bError = false;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        int maxLength = dataEntity.getInt("maxLength");
        // A length of 0 or less sets the error flag, which blocks returnData.
        if (maxLength < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("“长度”不在范围内[1~2000]，请重新输入。", "TextFieldPopFormPlugin_0", "fi-fgptas-formplugin", new Object[0]));
            bError = true;
        }
        return bError;
    }
}
