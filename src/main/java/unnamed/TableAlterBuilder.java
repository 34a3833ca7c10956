/*
 * Declares columns for an existing table; alter then applies them to the given database and
 * returns a TableSchema.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public interface TableAlterBuilder extends ColumnBuilder {

    TableSchema alter(SQLiteDatabase db);

}
