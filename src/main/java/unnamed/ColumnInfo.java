/*
 * Resolved column that binds a reflected entity field to its database name and SQL type. It copies
 * the type, collection type and lazy flag from a ColumnDef once, so later changes to that def do
 * not reach it.
 */
package unnamed;

import java.lang.reflect.Field;

final class ColumnInfo {

    final DbTable table;
    final Field field;
    final Class clazz;
    final Class collClazz;
    final String dbName;
    final SqlType dbType;
    final boolean lazy;

    ColumnInfo(DbTable table, Field field, ColumnDef col) {

        this.table = table;
        this.field = field;
        this.clazz = col.type;
        this.collClazz = col.collType;
        // Database names are the field name upper-cased, so a field userId maps to USERID.
        this.dbName = field.getName().toUpperCase();
        this.dbType = SqlType.sqlTypeOf(clazz);
        this.lazy = col.isLazy();
    }

    @Override
    public String toString() {
        return "Column{" +
                "field:" + field +
                ", dbName:'" + dbName + '\'' +
                ", clazz:" + clazz +
                ", collClazz:" + collClazz +
                ", dbType:" + dbType +
                "isLazy:" + lazy +
                '}';
    }
}
