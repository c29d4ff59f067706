// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/** A filter panel's search: the common filter values chosen, the fast filters and the list's filter. */
public class SearchClickEvent extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final List<QFilter> fastQFilters;
    private final FilterParameter filterParameter;

    public SearchClickEvent(Object source, Map<String, List<Object>> currentCommonFilter, List<QFilter> fastQFilters,
            FilterParameter filterParameter) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.fastQFilters = fastQFilters;
        this.filterParameter = filterParameter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }
}
