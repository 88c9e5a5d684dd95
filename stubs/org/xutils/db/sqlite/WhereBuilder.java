// Small replacement for xUtils (org.xutils) written for this project: a WHERE clause with its values kept apart as
// bound parameters ("=", "<>", "!=", "<", ">", "<=", ">=", "like", "in", "not in").
package org.xutils.db.sqlite;

import org.xutils.db.table.TableEntity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0 && conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('"').append(columnName).append('"');
        // xUtils rewrites "==" to "=" and "!=" to "<>" first, and for a null value writes any
        // other operator before NULL. Here the operator goes into the SQL as given, and a null
        // value gives IS NOT NULL for every operator except "=".
        String o = op.trim().toUpperCase();
        if (value == null) {
            sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(items.get(i));
            }
            sql.append(')');
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause with ? placeholders, empty when nothing was added. */
    public String toSql() {
        return sql.toString();
    }

    /** The values for the ? placeholders, in order, as SQLite text (true/false as 1/0, dates as millis). */
    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(TableEntity.toDbValue(args.get(i)));
        }
        return out;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
