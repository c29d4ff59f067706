// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * A condition on a property path ({@code org.id}, {@code entryentity.field}) with further conditions joined by
 * and/or. Evaluated in memory by the stand-in's data store; {@link #of} parses simple where-clauses.
 */
public class QFilter implements Serializable {
    private String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new QFilterNest("and", other));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new QFilterNest("or", other));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The joined conditions; with {@code recursive} those of the joined conditions too. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (recursive) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    /** Matches a condition whose values are given as text in any of the properties. */
    public static QFilter ftlike(String[] values, String[] properties) {
        QFilter result = null;
        for (String property : properties) {
            for (String v : values) {
                QFilter f = new QFilter(property, "like", "%" + v + "%");
                result = result == null ? f : result.or(f);
            }
        }
        return result == null ? new QFilter("id", "=", null) : result;
    }

    /** Evaluates the filter; the resolver gives the values found at a property path (several through entries). */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean any = false;
        boolean group = testHead(resolver);
        for (QFilterNest nest : nests) {
            if ("or".equals(nest.getOp())) {
                any |= group;
                group = nest.getFilter().test(resolver);
            } else {
                group = group && nest.getFilter().test(resolver);
            }
        }
        return any || group;
    }

    private boolean testHead(Function<String, List<Object>> resolver) {
        if ("1".equals(property) && value == null) {
            return "=".equals(cp);
        }
        List<Object> found = resolver.apply(property);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "not like".equals(cp);
        if (found.isEmpty()) {
            found = new ArrayList<>();
            found.add(null);
        }
        return negative ? found.stream().noneMatch(this::compare) : found.stream().anyMatch(this::compare);
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return same(actual, value);
            case "in":
            case "not in":
                return values(value).stream().anyMatch(v -> same(actual, v));
            case "is null":
                return actual == null || "".equals(plain(actual)) || "0".equals(String.valueOf(plain(actual)));
            case "is not null":
                return !(actual == null || "".equals(plain(actual)));
            case "like":
            case "not like":
                return actual != null && likePattern(String.valueOf(value)).matcher(String.valueOf(plain(actual))).matches();
            case "ftlike":
            case "match":
                return actual != null && String.valueOf(plain(actual)).contains(String.valueOf(value));
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "<":
                return order(actual, value) < 0;
            case "<=":
                return order(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private static Pattern likePattern(String like) {
        StringBuilder re = new StringBuilder();
        for (char c : like.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Arrays.asList(value);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Date && b instanceof String) {
            b = date((String) b);
        } else if (b instanceof Date && a instanceof String) {
            a = date((String) a);
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object date(String text) {
        try {
            return new java.text.SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (java.text.ParseException e) {
            return text;
        }
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    /** Parses a simple where-clause: {@code a = ? and (b in (1, 2) or c like 'x%')}, values or {@code ?} params. */
    public static QFilter of(String where, Object... params) {
        return new WhereParser(where, params).parse();
    }

    /** The filter as a where-clause that {@link #of} reads back. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property).append(' ').append(cp);
        if ("in".equals(cp) || "not in".equals(cp)) {
            s.append(" (");
            List<Object> items = values(value);
            for (int i = 0; i < items.size(); i++) {
                s.append(i > 0 ? ", " : "").append(literal(items.get(i)));
            }
            s.append(')');
        } else if (!cp.startsWith("is ")) {
            s.append(' ').append(literal(value));
        }
        for (QFilterNest nest : nests) {
            s.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return s.toString();
    }

    private static String literal(Object v) {
        v = plain(v);
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Date) {
            v = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v == null ? "''" : "'" + v.toString().replace("'", "''") + "'";
    }

    /** A condition joined to another by and/or. */
    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
