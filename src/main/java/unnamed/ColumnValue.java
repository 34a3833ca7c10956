/*
 * Represents one column assignment for a row write. The constructor looks up the column and
 * asserts that the value suits it. Later, fillValue converts the value through DbTable.toDbValue
 * and puts it into Android ContentValues under the column's database name, choosing the typed put
 * by the column's declared class.
 */
package unnamed;

import android.content.ContentValues;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class ColumnValue implements ValueFiller {

    final DbTable table;
    private final ColumnInfo column;
    private final Object value;

    ColumnValue(DbTable table, String colName, Object value) {

        this.table = table;
        ColumnInfo column = DbTable.findColumn(table, colName);
        // Checking here reports an unknown column or a mismatched value when the assignment is
        // created, rather than when the row is written.
        DbTable.logger.asserT(column != null && !DbTable.isIncompatibleValue(table,column, value),
                "Null args or column not permitted:{} value:{}", column, value);
        this.column = column;
        this.value = value;
    }

    @Override
    public void fillValue(ContentValues cv) {
        // The branch follows the column's declared class, not the runtime class of the value, and
        // uses the same groups as SqlType.sqlTypeOf: integer-like primitives, floating primitives,
        // text for strings and enums, and bytes for SerialStringable, Json and JsonArray.
        Class type = column.clazz;
        Object dbValue = DbTable.toDbValue(table, column, value);
        // A null converted value is stored as SQL NULL whatever the column's type.
        if (dbValue == null) {
            cv.putNull(column.dbName);
        } else if (boolean.class.equals(type)) {
            cv.put(column.dbName, (Boolean) dbValue);
        } else if (int.class.equals(type)) {
            cv.put(column.dbName, (Integer) dbValue);
        } else if (long.class.equals(type)) {
            cv.put(column.dbName, (Long) dbValue);
        } else if (float.class.equals(type)) {
            cv.put(column.dbName, (Float) dbValue);
        } else if (double.class.equals(type)) {
            cv.put(column.dbName, (Double) dbValue);
        } else if (String.class.equals(type) || (Enum.class.isAssignableFrom(type))) {
            cv.put(column.dbName, (String) dbValue);
        } else if (SerialStringable.class.isAssignableFrom(type) || Json.class.equals(type)
                || JsonArray.class.equals(type)) {
            cv.put(column.dbName, (byte[])dbValue);
        } else {
            DbTable.logger.asserT(false, "ColVal invalid state col:{}, val:{}, class:{}", column, value, value.getClass());
        }
    }

    @Override
    public String toString() {
        return "ColVal{" +
                "column:" + column +
                ", value:" + value +
                '}';
    }
};
