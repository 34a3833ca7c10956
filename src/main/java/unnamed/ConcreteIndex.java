/*
 * Index definition built from (column name, sort order) pairs. Each pair becomes a CollColOrder,
 * which is validated on construction, and creationQuery joins their order strings into one CREATE
 * INDEX statement.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ConcreteIndex implements TableDefinition {

    final DbTable table;
    final String name;
    final List orders;

    ConcreteIndex(DbTable table, String indName, List list) {

        this.table = table;

        List orders = new ArrayList();
        for (Pair p : (List<Pair>) list) {

            CollColOrder order = new CollColOrder(table, (String) p.first, (SortOrder) p.second);
            orders.add(order);
        }
        // The stored name is the table name followed by the index name, so table NOTES and index
        // _byDate give NOTES_byDate.
        this.name = table.tableName + indName;
        this.orders = Collections.unmodifiableList(orders);
    }

    @Override
    public String creationQuery() {

        List names= new ArrayList();
        for (OrderClause o:(List<OrderClause>)orders) {
            names.add(o.getOrderStr());
        }

        // Example: orders on title and date that render as TITLE ASC and DATE DESC yield CREATE
        // INDEX IF NOT EXISTS NOTES_byDate ON NOTES (TITLE ASC, DATE DESC); and SQLite skips the
        // statement if the index already exists.
        return "CREATE INDEX IF NOT EXISTS " + name + " ON " + table.tableName +
                " (" + DbTable.logger.collection.join(names, ", ") + ");";
    }

    @Override
    public String toString() {
        return "ConcreteIndex{" +
                "name:'" + name + '\'' +
                ", order:" + orders +
                '}';
    }
}
