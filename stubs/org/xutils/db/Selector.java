// Small replacement for xUtils (org.xutils) written for this project: SELECT of entities with where / order / limit.
package org.xutils.db;

import android.database.Cursor;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike xUtils's Selector, there is no or, offset or count here, and limit adds no OFFSET.
 */
public final class Selector<T> {

    private final DbManager db;
    private final TableEntity<T> table;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = 0;

    public Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    TableEntity<T> getTable() {
        return table;
    }

    DbManager getDb() {
        return db;
    }

    /** null when the table was never made. */
    public List<T> findAll() throws DbException {
        if (!db.tableIsExist(table)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        try (Cursor cursor = query("*", limit)) {
            while (cursor.moveToNext()) {
                result.add(table.newEntity(cursor));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    public T findFirst() throws DbException {
        if (!db.tableIsExist(table)) {
            return null;
        }
        try (Cursor cursor = query("*", 1)) {
            return cursor.moveToNext() ? table.newEntity(cursor) : null;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    Cursor query(String columns, int limit) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns)
                .append(" FROM \"").append(table.getName()).append('"');
        String[] args = null;
        if (whereBuilder != null && whereBuilder.toSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toSql());
            args = whereBuilder.getArgs();
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return db.getDatabase().rawQuery(sql.toString(), args);
    }
}
