/*
 * Small key-value store of Json documents. Each row is addressed by a category and a key and
 * carries an int version, and it is persisted through the TableSchema built once in the static
 * block. find fetches one row by category and key, and all lists every row of a category in
 * insertTs order. Callers such as the migration steps edit val and save through update, upsert or
 * hardDelete, which are inherited from AbstractRecord.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.List;

// generic purpose small Json store, keyed by category and key

class GenericJsonModel extends AbstractRecord {

    // -------------------------------------------------------------- //

    private static final MuEnvironment logger = MuEnvironment.get("GenericJsonModel");

    private static final TableSchema schema;

    static {
        // Built against table name "UModel", with category and key as a composite primary key and
        // an ascending index on insertTs, a column this class does not declare itself.
        SchemaBuilder builder = new TableSchemaBuilder(GenericJsonModel.class, "UModel");
        builder.addColumn("category", String.class);
        builder.addColumn("key", String.class);
        builder.addColumn("val", Json.class);
        builder.addColumn("version", int.class);

        builder.setPk("category", "key");
        builder.addIndex("insertTs", Pair.create("insertTs", SortOrder.ASC));

        schema = builder.build();
    }

    public static TableSchema getSchema() {
        return schema;
    }

    // -------------------------------------------------------------- //

    private String category;
    private String key;
    /**
     * Package-private, so code in this package, such as the migration steps, can edit the document
     * in place before saving.
     */
    Json val;
    private int version;

    // For Creating Instance for DB Tables Select
    private GenericJsonModel() {
    }

    // For Creating InMemory Instance
    public GenericJsonModel(String category, String key, Json val, int version) {
        this.category = category;
        this.key = key;
        this.val = val;
        this.version = version;
    }

    /**
     * Rebuilds a row from its column values; the version is unboxed from Integer, so a null
     * version column would throw NullPointerException.
     */
    private static GenericJsonModel createInstanceForDb(Class clazz, RowReader reader) {
        String category = (String) reader.getColVal("category");
        String key = (String) reader.getColVal("key");
        Json val = (Json) reader.getColVal("val");
        int version = (Integer) reader.getColVal("version");

        return new GenericJsonModel(category, key, val, version);
    }

    public static GenericJsonModel find(String category, String key) {
        // Passes the category and the key, wrapped in a one-element array, to schema.select and
        // casts the result.
        return (GenericJsonModel) schema.select(GenericJsonModel.class, category, new Object[]{key});
    }

    public static List all(String category) {

        // Filters on category equality and orders by insertTs ascending, so rows come back in the
        // order their insertTs values sort.
        SelectCriteria selCrit = schema.getSelCrit("category", category);
        OrderClause colOrd = schema.getColOrd("insertTs", SortOrder.ASC);
        return schema.list(GenericJsonModel.class, selCrit, 0, colOrd);
    }

    // --------- AbstractRecord Method implementation ---------- //

    @Override
    public void handleInsertException() {
        // Reports through logger.asserT with false, marking this path as one that is not expected
        // to run.
        logger.asserT(false, "handleInsertException should never get called");
    }

    @Override
    public String toString() {
        return "GenericJsonModel{" + "category: '" + category + '\'' + ", key: '" + key + '\'' + ", val: " + val + '}' + super.toString();
    }

}
