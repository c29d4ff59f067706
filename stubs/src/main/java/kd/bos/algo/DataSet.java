// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Rows read at once from SQL or from the data store, handed out one by one. */
public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final String[] names;
    private final List<Row> rows = new ArrayList<>();
    private int position;

    public DataSet(String[] names, List<Object[]> values) {
        this.names = names;
        for (Object[] row : values) {
            rows.add(new Row(names, row));
        }
    }

    private DataSet(String[] names, List<Row> rows, boolean copy) {
        this.names = names;
        this.rows.addAll(rows);
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** Counts the rows left whose field is not null; distinct counts each value once. */
    public int count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        int count = 0;
        for (Row row : rows.subList(position, rows.size())) {
            Object v = row.get(field);
            if (v != null && (!distinct || seen.add(v))) {
                count++;
            }
        }
        return count;
    }

    public DataSet filter(Predicate<Row> condition) {
        List<Row> kept = new ArrayList<>();
        for (Row row : rows.subList(position, rows.size())) {
            if (condition.test(row)) {
                kept.add(row);
            }
        }
        return new DataSet(names, kept, true);
    }

    /** The rows left that meet a where-clause (as {@link kd.bos.orm.query.QFilter#of} reads it). */
    public DataSet where(String expression) {
        kd.bos.orm.query.QFilter condition = kd.bos.orm.query.QFilter.of(expression);
        return filter(row -> condition.test(name -> java.util.Collections.singletonList(row.get(name))));
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
