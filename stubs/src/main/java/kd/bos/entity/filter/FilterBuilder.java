// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Turns a {@link FilterCondition} on an entity into QFilters: one per row, and all rows joined by their logic. */
public class FilterBuilder {
    private final FilterCondition condition;
    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreEmpty) {
        qFilters.clear();
        qFilter = null;
        for (SimpleFilterRow row : condition == null ? new ArrayList<SimpleFilterRow>() : condition.getFilterRow()) {
            QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            qFilters.add(f);
            if (qFilter == null) {
                qFilter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public FilterObject getFilterObject() {
        return new FilterObject(qFilter == null ? "" : qFilter.toString());
    }
}
