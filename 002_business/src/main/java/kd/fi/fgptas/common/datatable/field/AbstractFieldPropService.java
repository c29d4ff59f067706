/*
 * Base for property dialogs that differ by field type. showFieldPropChooseView opens the
 * subclass's form modally and passes the subclass's value as the fieldValue parameter. It
 * registers a close callback under the plugin name and the subclass's callback key. When the
 * dialog closes, that key lets the caller find the service again, which then turns the returned
 * data into display text and JSON.
 */
package kd.fi.fgptas.common.datatable.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 数据表字段属性设置服务：按字段类型弹出属性设置界面，并把界面返回值转为字段属性的显示文本和json
 */
public abstract class AbstractFieldPropService {

    /**
     * 属性设置界面的表单标识
     */
    protected abstract String getFormId();

    /**
     * 属性设置界面关闭回调的标识，用于回调时找回本服务
     */
    protected abstract String getCallBackKey();

    /**
     * 传给属性设置界面的参数fieldValue
     */
    protected abstract Object getFieldValue(IDataModel model);

    /**
     * 界面返回值对应的字段属性显示文本
     */
    public abstract Object getFieldProperty(Object returnData);

    /**
     * 界面返回值对应的字段属性json
     */
    public abstract String getFieldPropertyJSON(Object returnData);

    /**
     * 弹出当前分录行字段的属性设置界面
     */
    public void showFieldPropChooseView(IFormView view, IDataModel model, String pluginName) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(getFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(pluginName, getCallBackKey()));
        showParameter.setCustomParam("fieldValue", getFieldValue(model));
        view.showForm(showParameter);
    }
}
