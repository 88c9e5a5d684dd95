// Small replacement for xUtils (org.xutils) written for this project: one row of a select(...) query by column name.
package org.xutils.db.table;

import java.util.HashMap;

public final class DbModel {

    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String valueStr) {
        dataMap.put(columnName, valueStr);
    }

    /** 0 when the value is NULL (e.g. MAX over no rows). */
    public int getInt(String columnName) {
        String value = dataMap.get(columnName);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
