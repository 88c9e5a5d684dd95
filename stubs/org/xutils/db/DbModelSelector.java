// Small replacement for xUtils (org.xutils) written for this project: SELECT of column expressions into DbModels.
package org.xutils.db;

import android.database.Cursor;

import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public final class DbModelSelector {

    private final Selector<?> selector;
    private final String[] columnExpressions;

    DbModelSelector(Selector<?> selector, String[] columnExpressions) {
        this.selector = selector;
        this.columnExpressions = columnExpressions;
    }

    /** null when the table was never made or no row matches. */
    public DbModel findFirst() throws DbException {
        if (!selector.getDb().tableIsExist(selector.getTable())) {
            return null;
        }
        String columns = columnExpressions == null || columnExpressions.length == 0 ? "*"
                : String.join(", ", columnExpressions);
        try (Cursor cursor = selector.query(columns, 1)) {
            if (!cursor.moveToNext()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                model.add(cursor.getColumnName(i), cursor.getString(i));
            }
            return model;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
