// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A list of a bill's rows (its entity is the view's): refreshing asks the set-filter
 * listeners for filters, queries the rows and records their ids; the host selects rows and clicks links and rows.
 */
public class BillList extends Control {
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<ListRowClickListener> rowClickListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private FilterParameter clientQueryFilterParameter = new FilterParameter();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        rowClickListeners.add(listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
        this.clientQueryFilterParameter = clientQueryFilterParameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    /** Queries the rows with the client filters and those the set-filter listeners add; records their ids. */
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(clientQueryFilterParameter.getQFilters());
        SetFilterEvent e = new SetFilterEvent(this, filters);
        for (SetFilterListener l : new ArrayList<>(setFilterListeners)) {
            l.setFilter(e);
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(((IListView) getView()).getBillFormId(), "id", e.getQFilters().toArray(new QFilter[0]))) {
            ids.add(row.get("id"));
        }
        send("rows", ids);
    }

    /** Host side: the user selects rows by primary key. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        if (getView() instanceof kd.bos.host.HostView) {
            ((kd.bos.host.HostView) getView()).select(pks);
        }
    }

    /** Host side: the user clicks a row. */
    public void rowClick(Object pk) {
        select(pk);
        for (ListRowClickListener l : new ArrayList<>(rowClickListeners)) {
            l.listRowClick(new ListRowClickEvent(this, new ListSelectedRow(pk)));
        }
    }

    /** Host side: the user clicks the link of a field in a row. */
    public void hyperLinkClick(String fieldName, Object pk) {
        for (HyperLinkClickListener l : new ArrayList<>(hyperLinkListeners)) {
            l.hyperLinkClick(new BillListHyperLinkClickEvent(this, fieldName, 0, new ListSelectedRow(pk)));
        }
    }
}
