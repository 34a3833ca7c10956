/*
 * Reads values from the cursor's current row by entity field name, looking up the column on each
 * call and leaving conversion to DbTable.readValue.
 */
package unnamed;

import android.database.Cursor;

public class RowReader {

    final DbTable table;
    private Cursor cursor;

    RowReader(DbTable table, Cursor cursor) {
        this.table = table;
        this.cursor = cursor;
    }

    protected Object getColVal(String fieldName) {
        ColumnInfo column = DbTable.findColumn(table, fieldName);
        return DbTable.readValue(table, cursor, column);
    }
}
