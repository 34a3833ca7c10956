/*
 * Holds one column's ordering term: the constructor turns a column and sort order into a fixed
 * "DBNAME ORDER" string, which index creation reads back through getOrderStr.
 */
package unnamed;

abstract class AbstractColOrder implements OrderClause {

    private final String colName;
    private final String orderStr;
    private final SortOrder order;
    final DbTable table;

    AbstractColOrder(DbTable table, ColumnInfo column, SortOrder order) {
        this.table = table;
        DbTable.logger.asserT(column != null && order != null, "Null args.");
        this.colName = column.field.getName();
        this.order = order;
        // Example: a field named price with an order whose string form is DESC gives "PRICE DESC".
        this.orderStr = column.dbName + " " + this.order;
    }

    @Override
    public String getOrderStr() {
        return orderStr;
    }

    @Override
    public String toString() {
        return "AbstractColOrder{" +
                "colName:'" + colName + '\'' +
                ", order:" + order +
                ", orderStr:'" + orderStr + '\'' +
                '}';
    }
}
