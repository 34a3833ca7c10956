package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the column and index declarations of a table, for TableSchemaBuilder (a new table) and
 * TableAlterer (additions to an existing one). Columns keep the order in which they were added.
 */
abstract class AbstractSchemaBuilder implements ColumnBuilder {

    /** Column name to ColumnDef, for single-valued columns. */
    protected final Map columns = new LinkedHashMap();

    /** Column name to ColumnDef, for collection and map columns. */
    protected final Map collectionColumns = new LinkedHashMap();

    /** Index name to its list of (column name, SortOrder) pairs. */
    protected final Map indexes = new LinkedHashMap();

    @Override
    public AbstractSchemaBuilder addColumn(String colName, Class type) {
        columns.put(colName, new ColumnDef(this, colName, type, null));
        return this;
    }

    @Override
    public AbstractSchemaBuilder addCollColumn(String colName, Class collClazz, Class memberClazz) {
        collectionColumns.put(colName, new ColumnDef(this, colName, collClazz, memberClazz));
        return this;
    }

    @Override
    public AbstractSchemaBuilder addMapColumn(String colName, Class keyClazz, Class valueClazz) {
        collectionColumns.put(colName, new ColumnDef(this, colName, keyClazz, valueClazz));
        return this;
    }

    @Override
    public AbstractSchemaBuilder addIndex(String indName, Pair first, Pair... others) {
        List pairs = new ArrayList();
        pairs.add(first);
        if (others != null) {
            Collections.addAll(pairs, others);
        }
        indexes.put(indName, pairs);
        return this;
    }
}
