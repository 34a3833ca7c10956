/*
 * Fluent contract for declaring table columns (plain, collection-typed or map-typed) and named
 * indexes; every call returns the builder, so declarations chain.
 */
package unnamed;

import android.util.Pair;

/**
 * Builder for table columns and indexes
 */
public interface ColumnBuilder {

    ColumnBuilder addColumn(String column, Class type);

    ColumnBuilder addCollColumn(String column, Class collectionType, Class entityType);

    ColumnBuilder addMapColumn(String column, Class keyType, Class valType);

    /**
     * The fixed first pair plus the varargs means every index names at least one column, each pair
     * giving a column and its sort order.
     */
    ColumnBuilder addIndex(String index, Pair<String, SortOrder> col1, Pair<String, SortOrder>... cols);

}
