// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** A filter made of rows, as JSON {@code {"filterRow":[{"fieldName":..,"compareType":..,"value":..,"logic":..}]}}. */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
