/*
 * Lists the SQLite storage classes with the names used in column declarations. sqlTypeOf maps a
 * field class to one of them, and ALTER TABLE statements use its sqlName.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

enum SqlType {

    INTEGER("INTEGER"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB");

    public final String sqlName;

    SqlType(String sqlName) {
        this.sqlName = sqlName;
    }

    public static SqlType sqlTypeOf(Class clazz) {

        // Only primitive classes match these checks, so a boxed Integer or Boolean passes every
        // test and reaches the assertion at the end.
        if (clazz.equals(boolean.class) || clazz.equals(int.class) || clazz.equals(long.class)) {
            return INTEGER;
        }

        if (clazz.equals(float.class) || clazz.equals(double.class)) {
            return REAL;
        }

        if (clazz.equals(String.class) || Enum.class.isAssignableFrom(clazz)) {
            return TEXT;
        }

        if ( SerialStringable.class.isAssignableFrom(clazz)
                || Json.class.equals(clazz) || JsonArray.class.equals(clazz)) {
            return BLOB;
        }

        DbTable.logger.asserT(false,"Should be unreachable code.");
        return null;
    }
}
