// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.grid.DataGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

/**
 * A form the host opened: its definition's plug-ins, a model, controls and a page cache. It fires the form's
 * events in the platform's order and records what it shows: forms opened, messages, confirm boxes, visibility.
 */
public class HostView implements IListView {
    private final FormShowParameter parameter;
    private final HostView parent;
    private final String formId;
    private final String entity;
    private final Properties definition;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final HostModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final List<HostView> shown = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<kd.bos.filter.FilterColumn> filterColumns = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private String cancelMessage;
    private boolean cancelled;

    @SuppressWarnings("unchecked")
    HostView(FormShowParameter parameter, HostView parent) {
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams()), LinkedHashMap.class));
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        this.formId = parameter.getFormId();
        this.definition = billFormId != null ? Definitions.read("forms/" + billFormId + ".list.properties")
                : Definitions.form(formId);
        this.entity = billFormId != null ? billFormId : definition.getProperty("entity", formId);
        this.model = new HostModel(entity, definition, e -> fire(p -> p.propertyChanged(e)));
        this.model.setRowDeletedListener(e -> fire(p -> p.afterDeleteRow(e)));
        for (String className : Definitions.list(definition, "plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugin.setPluginName(className);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Fires {@code preOpenForm}; a cancelled form goes no further. Then {@link #start()}. */
    void open() {
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(e));
        if (e.isCancel()) {
            cancelled = true;
            cancelMessage = e.getCancelMessage();
            return;
        }
        start();
    }

    /**
     * Host side: the events after the form's gate: {@code initialize}, {@code registerListener}, new data
     * ({@code afterCreateNewData}) or the bill's data ({@code afterLoadData}), {@code beforeBindData},
     * {@code afterBindData}, and the data grids' rows. A list's filter container starts with the common filter
     * columns of its definition's {@code filters} ({@code filterContainerInit}).
     */
    public HostView start() {
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        loadData();
        if (parameter instanceof ListShowParameter) {
            Definitions.list(definition, "filters").forEach(f -> filterColumns.add(new kd.bos.filter.FilterColumn(f)));
            kd.bos.form.events.FilterContainerInitArgs args = new kd.bos.form.events.FilterContainerInitArgs(filterColumns);
            fire(p -> {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) p).filterContainerInit(args);
                }
            });
        }
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof DataGrid) {
                ((DataGrid) control).bindData();
            }
        }
        return this;
    }

    private void loadData() {
        EventObject e = new EventObject(this);
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = pk == null ? null : DataStore.find(entity, pk);
        if (data != null) {
            model.setDataEntity(data);
            fire(p -> p.afterLoadData(e));
        } else {
            model.createNewData();
            fire(p -> p.afterCreateNewData(e));
        }
    }

    /** The common filter columns a list shows, by field name. */
    public List<String> getFilterColumns() {
        List<String> names = new ArrayList<>();
        filterColumns.forEach(c -> names.add(c.getFieldName()));
        return names;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getFormId() {
        return formId;
    }

    public String getEntity() {
        return entity;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key.toLowerCase(), k -> {
            String className = Definitions.pairs(definition, "controls").getOrDefault(k, Control.class.getName());
            try {
                Control control = (Control) Class.forName(className).getDeclaredConstructor().newInstance();
                control.setKey(key);
                control.setView(this);
                return control;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + className, e);
            }
        });
    }

    /** The controls the code looked up, by key. */
    public Map<String, Control> getControls() {
        return controls;
    }

    /** What the view shows: visibility and enabling the code set. */
    public Map<String, Boolean> getVisibility() {
        return visible;
    }

    @Override
    public IPageCache getPageCache() {
        return PageCache.of(getPageId());
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getMainView() {
        HostView top = parent;
        while (top != null && top.parent != null) {
            top = top.parent;
        }
        return top;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void showForm(FormShowParameter child) {
        shown.add(Host.open(child, this));
    }

    /** The forms this view opened, in order. */
    public List<HostView> getShownForms() {
        return shown;
    }

    /** The last form this view opened. */
    public HostView lastShown() {
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Fires {@code beforeClosed}; then the parent's plug-in named by the close callback hears {@code closedCallBack}. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel() || closed) {
            return;
        }
        closed = true;
        fire(p -> p.pageRelease(new EventObject(this)));
        if (parent != null && parameter.getCloseCallBack() != null) {
            parent.callBack(parameter.getCloseCallBack(), returnData);
        }
    }

    /** The plug-in the callback names hears {@code closedCallBack} with the data. */
    public void callBack(kd.bos.form.CloseCallBack callBack, Object data) {
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        String target = callBack.getControllerClassName();
        fire(p -> {
            if (p.getPluginName().equals(target) || p.getClass().getName().equals(target)) {
                p.closedCallBack(event);
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    private void message(String level, String text) {
        messages.add(level + ": " + text);
    }

    /** The messages shown, each as {@code level: text}. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(null, message, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames) {
        showConfirm(null, message, options, type, listener, buttonNames);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // In this stub the box is only recorded and logged as a confirm message, and its title and
        // button names are not kept. No dialog appears, and the listener hears nothing until the
        // host calls answerConfirm. In the platform the user is shown the confirm box.
        confirms.add(new Object[] {message, options, listener});
        message("confirm", (title == null ? "" : title + " ") + message);
    }

    /**
     * Host side: the user answers the last confirm box. The confirm button of an OKCancel or YesNo box answers
     * Yes, the other Cancel or No; the one button of an OK box answers Cancel.
     */
    public void answerConfirm(boolean confirmButton) {
        Object[] confirm = confirms.remove(confirms.size() - 1);
        MessageBoxOptions options = (MessageBoxOptions) confirm[1];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[2];
        MessageBoxResult result = options == MessageBoxOptions.OK ? MessageBoxResult.Cancel
                : confirmButton ? MessageBoxResult.Yes
                : options == MessageBoxOptions.OKCancel ? MessageBoxResult.Cancel : MessageBoxResult.No;
        if (listener == null) {
            return;
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(e);
        } else {
            fire(p -> p.confirmCallBack(e));
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key.toLowerCase(), show);
        }
    }

    /** Whether the code last made the control visible (null: it never said). */
    public Boolean isVisible(String key) {
        return visible.get(key.toLowerCase());
    }

    /**
     * In this stub setEnable ignores its arguments and records nothing, so getVisibility never
     * holds enabling. In the platform it enables or disables the named controls on the page.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
    }

    /** Shows the model anew: the bind events fire again. */
    @Override
    public void updateView() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /**
     * In this stub updateView with a key does nothing, and no bind events fire. In the platform it
     * refreshes that one control from the model.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void activate() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == kd.bos.form.IClientViewProxy.class) {
            return (T) services.computeIfAbsent(type, t -> new ClientActions());
        }
        return (T) services.get(type);
    }

    @Override
    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    @Override
    public String getBillFormId() {
        return entity;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Host side: the user selects rows of a list by primary key. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** Host side: a custom control sends an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(e));
    }

    /** Host side: the user clicks a control. */
    public void click(String key) {
        getControl(key).click();
    }

    /**
     * Runs an operation: {@code beforeDoOperation} (a plug-in may cancel), the operation, {@code afterDoOperation}.
     * Entity operations act on the form's data (a list's on its selected rows); form operations act on the view:
     * {@code refresh}, {@code close}, and entry operations on the entry the definition names in {@code op.<key>.entry}.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        String entry = definition.getProperty("op." + operateKey + ".entry");
        if ("refresh".equals(operateKey)) {
            loadData();
            updateView();
        } else if ("close".equals(operateKey)) {
            close();
        } else if (entry != null) {
            int row = model.getEntryCurrentRowIndex(entry);
            if ("deleteentry".equals(operateKey)) {
                model.deleteEntryRow(entry, row);
            } else if ("moveentryup".equals(operateKey)) {
                model.moveEntryRowUp(entry, row);
            } else if ("moveentrydown".equals(operateKey)) {
                model.moveEntryRowDown(entry, row);
            } else {
                model.createNewEntryRow(entry);
            }
        } else {
            List<DynamicObject> data = new ArrayList<>();
            if (parameter instanceof ListShowParameter) {
                data.addAll(DataStore.findAll(entity, selectedRows.getPrimaryKeyValues()));
            } else {
                data.add(model.getDataEntity());
            }
            result = Operations.execute(entity, operateKey, data.toArray(new DynamicObject[0]));
            for (String error : result.getErrors()) {
                message("error", error);
            }
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    @Override
    public String toString() {
        return "form " + formId + (entity.equals(formId) ? "" : " (" + entity + ")") + " page " + getPageId();
    }
}
