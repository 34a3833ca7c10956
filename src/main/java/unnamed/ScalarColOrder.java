/*
 * Ordering term for plain columns that asserts the column exists and is not a type that
 * ModelFieldTypes.isComplexType accepts.
 */
package unnamed;

final class ScalarColOrder extends AbstractColOrder {
    final DbTable table;


    public ScalarColOrder(DbTable table, String colName, SortOrder order) {
        super(table, DbTable.findColumn(table, colName), order);
        this.table = table;
        ColumnInfo column = DbTable.findColumn(table, colName);
        DbTable.logger.asserT(column != null && (!ModelFieldTypes.isComplexType(column.clazz)),
                "Column not permitted");
    }
}
