/*
 * Length property dialog for text fields: the dialog receives the field's stored property JSON,
 * and what it returns is stored as JSON and shown as a length label.
 */
package kd.fi.fgptas.common.datatable.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 文本类字段属性设置：长度
 */
public class TextFieldPropService extends AbstractFieldPropService {

    @Override
    protected String getFormId() {
        return "fgptas_textfield_dialog";
    }

    @Override
    protected String getCallBackKey() {
        return "TextFieldPropChoose";
    }

    @Override
    protected Object getFieldValue(IDataModel model) {
        // Passes the current fieldpropertyjson_tag value, so the dialog opens with the settings
        // saved before.
        return model.getValue("fieldpropertyjson_tag");
    }

    @Override
    public Object getFieldProperty(Object returnData) {
        return ResManager.loadKDString("长度:", "TextFieldPropService_0", "fi-fgptas-business", new Object[0])
                + ((JSONObject) JSON.toJSON(returnData)).getInteger("maxLength");
    }

    @Override
    public String getFieldPropertyJSON(Object returnData) {
        return JSON.toJSONString(returnData);
    }
}
