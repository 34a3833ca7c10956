/*
 * Ordering term for index definitions that asserts the column exists and is not a type that
 * ModelFieldTypes.isPojoType accepts.
 */
package unnamed;

final class CollColOrder extends AbstractColOrder {
    final DbTable table;


    public CollColOrder(DbTable table, String colName, SortOrder order) {
        super(table, DbTable.findColumn(table, colName), order);
        this.table = table;
        ColumnInfo column = DbTable.findColumn(table, colName);
        DbTable.logger.asserT(column != null && (!ModelFieldTypes.isPojoType(column.clazz)),
                "Column not permitted");
    }
}
