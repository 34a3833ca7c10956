/*
 * Adds a primary key and build(), which produces the TableSchema, to column declaration.
 */
package unnamed;

public interface SchemaBuilder extends ColumnBuilder {

    TableSchema build();

    SchemaBuilder setPk(String pkCol1, String... otherPkCols);
}
