/*
 * Builder-side record of a declared column, holding its name, declared type, collection type and a
 * mutable lazy flag that ColumnInfo copies when it is resolved.
 */
package unnamed;

final class ColumnDef {

    final AbstractSchemaBuilder table;
    final String name;
    final Class type;
    final Class collType;
    private boolean lazy;

    ColumnDef(AbstractSchemaBuilder table, String name, Class type, Class collType) {
        this.table = table;
        this.name = name;
        this.type = type;
        this.collType = collType;
    }

    boolean isLazy() {
        return lazy;
    }

    void setLazy(boolean flag) {
        lazy = flag;
    }
}
