// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses the simple where-clauses of {@link QFilter#of}. */
class WhereParser {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*|<=|>=|<>|!=|=|<|>|\\(|\\)|,)");
    private final List<String> tokens = new ArrayList<>();
    private final Object[] params;
    private int pos;
    private int param;

    WhereParser(String where, Object[] params) {
        this.params = params;
        Matcher m = TOKEN.matcher(where);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (!where.substring(end).isBlank()) {
            throw new IllegalArgumentException("cannot read filter: " + where);
        }
    }

    QFilter parse() {
        QFilter first = term();
        while (pos < tokens.size()) {
            String op = tokens.get(pos++).toLowerCase();
            QFilter next = term();
            if ("or".equals(op)) {
                first.or(next);
            } else {
                first.and(next);
            }
        }
        return first;
    }

    private QFilter term() {
        if ("(".equals(peek())) {
            pos++;
            int depth = 1;
            int start = pos;
            while (depth > 0) {
                String t = tokens.get(pos++);
                depth += "(".equals(t) ? 1 : ")".equals(t) ? -1 : 0;
            }
            WhereParser inner = new WhereParser("", params);
            inner.tokens.addAll(tokens.subList(start, pos - 1));
            inner.param = param;
            QFilter f = inner.parse();
            param = inner.param;
            return f;
        }
        String property = tokens.get(pos++);
        String op = tokens.get(pos++).toLowerCase();
        if ("not".equals(op) || "is".equals(op)) {
            String next = tokens.get(pos++).toLowerCase();
            if ("not".equals(next)) {
                next = "not " + tokens.get(pos++).toLowerCase();
            }
            op = op + " " + next;
            if (op.endsWith("null")) {
                return new QFilter(property, op, null);
            }
        }
        if (op.endsWith("in")) {
            pos++;
            List<Object> values = new ArrayList<>();
            while (!")".equals(peek())) {
                String t = tokens.get(pos++);
                if (!",".equals(t)) {
                    values.add(value(t));
                }
            }
            pos++;
            return new QFilter(property, op, values);
        }
        return new QFilter(property, op, value(tokens.get(pos++)));
    }

    private Object value(String token) {
        if ("?".equals(token)) {
            return params[param++];
        }
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if (token.matches("-?\\d+")) {
            return Long.valueOf(token);
        }
        return token.matches("-?\\d+\\.\\d+") ? new BigDecimal(token) : token;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }
}
