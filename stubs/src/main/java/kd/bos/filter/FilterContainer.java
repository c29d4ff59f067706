// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.AfterBindDataListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.list.ControlContext;
import kd.bos.orm.query.QFilter;

/** A list's filter panel: the host initialises it and searches with chosen values. */
public class FilterContainer extends Container {
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SearchClickListener> searchListeners = new ArrayList<>();
    private final List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();
    private final ControlContext context = new ControlContext();
    private String entityId;
    private String billFormId;

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        searchListeners.add(listener);
    }

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ControlContext getContext() {
        return context;
    }

    /** Host side: the panel is set up with the main orgs chosen, then binds its data. */
    public void init(List<Long> selectedMainOrgIds) {
        context.setSelectedMainOrgIds(new ArrayList<>(selectedMainOrgIds));
        for (FilterContainerInitListener l : new ArrayList<>(initListeners)) {
            l.filterContainerInit(new FilterContainerInitEvent(this));
        }
        for (AfterBindDataListener l : new ArrayList<>(afterBindDataListeners)) {
            l.afterBindData(new EventObject(this));
        }
    }

    /** Host side: the user searches with common filter values and fast filters; each search has a filter parameter of its own. */
    public void search(Map<String, List<Object>> commonFilter, List<QFilter> fastFilters) {
        search(commonFilter, new ArrayList<>(), fastFilters);
    }

    /** Host side: the same, with the panel's own conditions (such as the orgs chosen) in the search's filter parameter. */
    public void search(Map<String, List<Object>> commonFilter, List<QFilter> filters, List<QFilter> fastFilters) {
        SearchClickEvent e = new SearchClickEvent(this, commonFilter, fastFilters, new FilterParameter(new ArrayList<>(filters), null));
        for (SearchClickListener l : new ArrayList<>(searchListeners)) {
            l.click(e);
        }
    }
}
