/*
 * Read-only cursor over a map of preference values, where each requested key becomes a column.
 * Each getter looks up the key of the given column in the map, whatever the cursor position. Typed
 * getters parse the value's string form: a stored "42" reads as 42 and a missing value as 0.
 */
package com.dalvatec.app_framework.content;

import android.database.AbstractCursor;

import java.util.Map;

// Exposes preference values with one column per key; an empty map yields a single null column.
public class PreferenceCursor extends AbstractCursor {

    private final Map<String, ?> values;

    private String[] columns;

    public PreferenceCursor(String[] projection, Map<String, ?> values) {
        this.values = values;
        // A null or empty projection means every key in the map, in the map's iteration order.
        if (projection == null || projection.length == 0) {
            columns = values.keySet().toArray(new String[0]);
        } else {
            columns = projection;
        }

        if (columns.length == 0) {
            columns = new String[1];
        }
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public int getCount() {
        return columns.length;
    }

    @Override
    public double getDouble(int column) {
        Object obj = values.get(columns[column]);
        // A stored "2.5" reads as 2.5; text that is not a number throws NumberFormatException.
        return Double.valueOf(obj == null ? 0 : Double.parseDouble(obj.toString()));
    }

    @Override
    public float getFloat(int column) {
        Object obj = values.get(columns[column]);
        return Float.valueOf(obj == null ? 0 : Float.parseFloat(obj.toString()));
    }

    @Override
    public int getInt(int column) {
        Object obj = values.get(columns[column]);
        // Integer parsing rejects decimals, so a stored "2.5" makes getInt throw
        // NumberFormatException.
        return Integer.valueOf(obj == null ? 0 : Integer.parseInt(obj.toString()));
    }

    @Override
    public long getLong(int column) {
        Object obj = values.get(columns[column]);
        return Long.valueOf(obj == null ? 0 : Long.parseLong(obj.toString()));
    }

    @Override
    public short getShort(int column) {
        Object obj = values.get(columns[column]);
        return Short.valueOf(obj == null ? 0 : Short.parseShort(obj.toString()));
    }

    @Override
    public String getString(int column) {
        Object obj = values.get(columns[column]);
        return obj == null ? null : String.valueOf(obj);
    }

    @Override
    public boolean isNull(int column) {
        Object obj = values.get(columns[column]);
        return obj == null;
    }
}
