// Small replacement for xUtils (org.xutils) written for this project: an ORM over the app's Android SQLite database
// (one open database per name), tables made from @Table/@Column entities on first write, values always bound.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a final class here, whereas xUtils declares DbManager as an interface with an internal
 * implementation, so code here cannot supply its own implementation.
 */
public final class DbManager implements Closeable {

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException;
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }

    /** Open databases by file path. */
    private static final HashMap<String, DbManager> INSTANCES = new HashMap<String, DbManager>();

    private final SQLiteDatabase database;
    private DaoConfig daoConfig;
    private final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());

    static synchronized DbManager getInstance(DaoConfig daoConfig) {
        String path = x.app().getDatabasePath(daoConfig.getDbName()).getPath();
        DbManager dao = INSTANCES.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbManager(daoConfig);
            INSTANCES.put(path, dao);
        } else {
            dao.daoConfig = daoConfig;
        }
        int oldVersion = dao.database.getVersion();
        int newVersion = daoConfig.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                try {
                    if (daoConfig.getDbUpgradeListener() != null) {
                        daoConfig.getDbUpgradeListener().onUpgrade(dao, oldVersion, newVersion);
                    } else {
                        dao.dropDb();
                    }
                } catch (DbException e) {
                    android.util.Log.e("xutils", e.getMessage(), e);
                }
            }
            dao.database.setVersion(newVersion);
        }
        return dao;
    }

    private DbManager(DaoConfig daoConfig) {
        this.daoConfig = daoConfig;
        this.database = x.app().openOrCreateDatabase(daoConfig.getDbName(), Context.MODE_PRIVATE, null);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---- tables

    public boolean tableIsExist(TableEntity<?> table) {
        if (knownTables.contains(table.getName())) {
            return true;
        }
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table.getName()})) {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                knownTables.add(table.getName());
                return true;
            }
        }
        return false;
    }

    private void createTableIfNotExist(TableEntity<?> table) {
        if (!tableIsExist(table)) {
            database.execSQL(table.createTableSql());
            knownTables.add(table.getName());
        }
    }

    private void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        try (Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name<>'sqlite_sequence' AND name<>'android_metadata'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
            for (String name : names) {
                database.execSQL("DROP TABLE \"" + name + "\"");
            }
            knownTables.clear();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- writes

    private interface Op {
        void run(Object entity) throws Exception;
    }

    /** Runs op for the entity, or for each element when a List is given (in one transaction if allowed). */
    private void each(Object entity, Op op) throws DbException {
        if (entity == null) {
            return;
        }
        boolean tx = daoConfig.isAllowTransaction() && entity instanceof List;
        try {
            if (tx) {
                database.beginTransaction();
            }
            try {
                if (entity instanceof List) {
                    for (Object item : (List<?>) entity) {
                        op.run(item);
                    }
                } else {
                    op.run(entity);
                }
                if (tx) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (tx) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity (or each of a List); an auto id is left to SQLite. */
    public void save(Object entity) throws DbException {
        each(entity, item -> {
            TableEntity<?> table = TableEntity.get(item.getClass());
            createTableIfNotExist(table);
            database.insertOrThrow(quoted(table), null, table.toContentValues(item, false));
        });
    }

    /** Inserts the entity (writing a generated auto id back into it) or replaces the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        each(entity, item -> {
            TableEntity<?> table = TableEntity.get(item.getClass());
            createTableIfNotExist(table);
            TableEntity.ColumnEntity id = table.getId();
            if (id != null && id.isAutoId()) {
                Object idValue = id.getValue(item);
                if (idValue == null || ((Number) idValue).longValue() == 0) {
                    long rowId = database.insertOrThrow(quoted(table), null, table.toContentValues(item, false));
                    id.setAutoId(item, rowId);
                    return;
                }
            }
            database.insertWithOnConflict(quoted(table), null, table.toContentValues(item, true),
                    SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    /** Updates the given columns (all but the auto id when none) of the row with the entity's id. */
    public void update(Object entity, final String... updateColumnNames) throws DbException {
        each(entity, item -> {
            TableEntity<?> table = TableEntity.get(item.getClass());
            if (!tableIsExist(table)) {
                return;
            }
            TableEntity.ColumnEntity id = table.getId();
            if (id == null) {
                throw new DbException("this entity[" + item.getClass() + "]'s id value is null");
            }
            ContentValues values = table.toContentValues(item, false, updateColumnNames);
            values.remove(id.getName());
            database.update(quoted(table), values, "\"" + id.getName() + "\"=?",
                    new String[]{String.valueOf(TableEntity.toDbValue(id.getValue(item)))});
        });
    }

    /** Updates the given columns (all but the auto id when none) of the rows the where clause picks. */
    public void update(Object entity, final WhereBuilder whereBuilder, final String... updateColumnNames)
            throws DbException {
        each(entity, item -> {
            TableEntity<?> table = TableEntity.get(item.getClass());
            if (!tableIsExist(table)) {
                return;
            }
            ContentValues values = table.toContentValues(item, false, updateColumnNames);
            database.update(quoted(table), values, whereSql(whereBuilder), whereArgs(whereBuilder));
        });
    }

    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableEntity<?> table = TableEntity.get(entityType);
        try {
            if (!tableIsExist(table)) {
                return 0;
            }
            return database.delete(quoted(table), whereSql(whereBuilder), whereArgs(whereBuilder));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = TableEntity.get(entityType);
        if (table.getId() == null) {
            throw new DbException("this entity[" + entityType + "] has no id");
        }
        delete(entityType, WhereBuilder.b(table.getId().getName(), "=", idValue));
    }

    // ---- reads

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableEntity<T> table = TableEntity.get(entityType);
        if (table.getId() == null) {
            throw new DbException("this entity[" + entityType + "] has no id");
        }
        return selector(entityType).where(table.getId().getName(), "=", idValue).findFirst();
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, TableEntity.get(entityType));
    }

    @Override
    public void close() {
        synchronized (DbManager.class) {
            INSTANCES.values().remove(this);
        }
        database.close();
    }

    private static String quoted(TableEntity<?> table) {
        return "\"" + table.getName() + "\"";
    }

    private static String whereSql(WhereBuilder whereBuilder) {
        return whereBuilder == null || whereBuilder.toSql().length() == 0 ? null : whereBuilder.toSql();
    }

    private static String[] whereArgs(WhereBuilder whereBuilder) {
        return whereSql(whereBuilder) == null ? null : whereBuilder.getArgs();
    }
}
