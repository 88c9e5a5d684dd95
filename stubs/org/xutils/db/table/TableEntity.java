// Small replacement for xUtils (org.xutils) written for this project: the @Table/@Column mapping of one entity
// class, read by reflection (fields of superclasses included), and the field <-> SQLite value conversions.
package org.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableEntity<T> {

    /**
     * This stub keeps one mapping per class for the whole process, while xUtils keeps its table
     * entities per DbManager.
     */
    private static final Map<Class<?>, TableEntity<?>> CACHE = new HashMap<Class<?>, TableEntity<?>>();

    private final Class<T> type;
    private final String name;
    private final List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
    private ColumnEntity id;
    /** The no-argument constructor, looked up on the first newEntity. */
    private volatile Constructor<T> constructor;

    @SuppressWarnings("unchecked")
    public static synchronized <T> TableEntity<T> get(Class<T> type) {
        TableEntity<T> table = (TableEntity<T>) CACHE.get(type);
        if (table == null) {
            table = new TableEntity<T>(type);
            CACHE.put(type, table);
        }
        return table;
    }

    private TableEntity(Class<T> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getName().replace('.', '_');
        for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Only static fields are skipped here. xUtils also skips transient fields and
                // fields whose type has no column converter, and such fields become TEXT columns
                // in this stub.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Values are always read and written through the field itself, whereas xUtils
                // calls a column's getter and setter when the entity declares them.
                field.setAccessible(true);
                ColumnEntity c = new ColumnEntity(column, field);
                columns.add(c);
                if (c.isId) {
                    id = c;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnEntity c = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(c.name).append("\" ").append(c.sqlType());
            if (c.isId) {
                sql.append(c.isAutoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    public T newEntity(Cursor cursor) throws ReflectiveOperationException {
        Constructor<T> constructor = this.constructor;
        if (constructor == null) {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            this.constructor = constructor;
        }
        T entity = constructor.newInstance();
        for (ColumnEntity c : columns) {
            int index = cursor.getColumnIndex(c.name);
            if (index >= 0) {
                c.setFromCursor(entity, cursor, index);
            }
        }
        return entity;
    }

    /** The entity's values for the given column names (all when none), the auto id left out. */
    public ContentValues toContentValues(Object entity, boolean withAutoId, String... onlyColumns)
            throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (ColumnEntity c : columns) {
            if (c.isAutoId && !withAutoId) {
                continue;
            }
            if (onlyColumns != null && onlyColumns.length > 0 && !contains(onlyColumns, c.name)) {
                continue;
            }
            put(values, c.name, toDbValue(c.field.get(entity)));
        }
        return values;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(key, ((Number) v).longValue());
        } else if (v instanceof Double || v instanceof Float) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, String.valueOf(v));
        }
    }

    /** A field value as stored: booleans as 1/0, dates as millis, the rest as they are. */
    public static Object toDbValue(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    public static final class ColumnEntity {
        final String name;
        final Field field;
        final boolean isId;
        final boolean isAutoId;

        ColumnEntity(Column column, Field field) {
            this.name = column.name();
            this.field = field;
            this.isId = column.isId();
            Class<?> t = field.getType();
            this.isAutoId = isId && column.autoGen()
                    && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
        }

        public String getName() {
            return name;
        }

        public boolean isAutoId() {
            return isAutoId;
        }

        public Object getValue(Object entity) throws IllegalAccessException {
            return field.get(entity);
        }

        /** Writes a generated row id back into the entity's id field. */
        public void setAutoId(Object entity, long rowId) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                field.set(entity, (int) rowId);
            } else {
                field.set(entity, rowId);
            }
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
                    || t == Boolean.class || t == short.class || t == Short.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
                return "REAL";
            }
            // byte, char and byte[] fields fall through to TEXT here, whereas xUtils stores byte
            // and char as INTEGER and byte[] as BLOB.
            return "TEXT";
        }

        void setFromCursor(Object entity, Cursor cursor, int index) throws ReflectiveOperationException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object v;
            if (t == String.class) {
                v = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(index);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getInt(index) == 1;
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(index);
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(index);
            } else if (t == Date.class) {
                v = new Date(cursor.getLong(index));
            } else if (t == java.sql.Date.class) {
                v = new java.sql.Date(cursor.getLong(index));
            } else {
                v = cursor.getString(index);
            }
            field.set(entity, v);
        }
    }
}
