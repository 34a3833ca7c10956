package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite table of one record class. Each column is a field of that class, stored under the
 * upper-cased field name. Strings are stored AES-encrypted with encryptionKey and Base64-encoded;
 * Json, JsonArray and SerialStringable values are stored as encrypted blobs of their text; enums
 * by name; booleans as 1 or 0.
 * Rows come back as new records: through the class's static createInstanceForDb(Class, RowReader)
 * if it has one, else through its no-argument constructor with every loaded column set on its
 * field. Lazy columns are read by select and reload, not by list.
 */
final class DbTable implements TableSchema {

    static final MuEnvironment logger = MuEnvironment.get("DbTable");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The key for every encrypted column. EncryptionKeyModel replaces this default once the
     * database opens.
     */
    static byte[] encryptionKey = "EXAMPLE, COMPANY".getBytes();

    final Class entityClass;
    final String tableName;
    private final List columns;     // ColumnInfo, in the order declared
    private final List pkColumns;   // ColumnInfo
    private final Map indexes;      // index name given to the builder -> ConcreteIndex

    /**
     * The table name is kept upper-cased, as DbHelper.getSchemaByTableName compares it.
     */
    DbTable(Class modelClass, String tableName, Collection columnDefs, List pkCols, Map indexDefs) {
        this.entityClass = modelClass;
        this.tableName = tableName.toUpperCase();

        List cols = new ArrayList();
        for (ColumnDef col : (Collection<ColumnDef>) columnDefs) {
            Field field = ReflectUtils.getField(modelClass, col.name);
            logger.asserT(field != null, "{} has no field {}", modelClass, col.name);
            cols.add(new ColumnInfo(this, field, col));
        }
        this.columns = Collections.unmodifiableList(cols);

        List pks = new ArrayList();
        for (String pkCol : (List<String>) pkCols) {
            pks.add(findColumn(this, pkCol));
        }
        this.pkColumns = Collections.unmodifiableList(pks);

        Map inds = new LinkedHashMap();
        for (Map.Entry entry : (Iterable<Map.Entry>) indexDefs.entrySet()) {
            String indName = (String) entry.getKey();
            inds.put(indName, new ConcreteIndex(this, indName, (List<Pair>) entry.getValue()));
        }
        this.indexes = Collections.unmodifiableMap(inds);
    }

    // ----------------------------- column values ----------------------------- //

    /**
     * The column of the given field name, or null.
     */
    static ColumnInfo findColumn(DbTable table, String colName) {
        for (ColumnInfo column : (List<ColumnInfo>) table.columns) {
            if (column.field.getName().equals(colName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * True when a non-null value can't be stored in the column: a number column takes any Number,
     * a boolean column a Boolean, and other columns an instance of their class.
     */
    static boolean isIncompatibleValue(DbTable table, ColumnInfo column, Object value) {
        if (value == null) {
            return false;
        }

        Class type = column.clazz;
        if (boolean.class.equals(type)) {
            return !(value instanceof Boolean);
        }
        if (int.class.equals(type) || long.class.equals(type) || float.class.equals(type)
                || double.class.equals(type)) {
            return !(value instanceof Number);
        }
        return !type.isInstance(value);
    }

    static boolean hasIncompatibleValues(DbTable table, ColumnInfo column, Collection values) {
        for (Object value : values) {
            if (isIncompatibleValue(table, column, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored form of a value: Boolean, Integer, Long, Float or Double for the primitive
     * columns, a String for String (encrypted) and enum columns, and encrypted bytes for the
     * others. Null stays null.
     */
    static Object toDbValue(DbTable table, ColumnInfo column, Object value) {
        if (value == null) {
            return null;
        }

        Class type = column.clazz;
        if (boolean.class.equals(type)) {
            return value;
        }
        if (int.class.equals(type)) {
            return ((Number) value).intValue();
        }
        if (long.class.equals(type)) {
            return ((Number) value).longValue();
        }
        if (float.class.equals(type)) {
            return ((Number) value).floatValue();
        }
        if (double.class.equals(type)) {
            return ((Number) value).doubleValue();
        }
        if (String.class.equals(type)) {
            byte[] bytes = logger.crypto.encrypt("DB_CRYPTO", encryptionKey, ((String) value).getBytes(UTF8));
            return new String(logger.crypto.encodeBase64(bytes), UTF8);
        }
        if (Enum.class.isAssignableFrom(type)) {
            return ((Enum) value).name();
        }

        String text = value instanceof SerialStringable ?
                ((SerialStringable) value).toSerialString() : value.toString();
        return logger.crypto.encrypt("DB_CRYPTO", encryptionKey, text.getBytes(UTF8));
    }

    /**
     * The value of the column in the cursor's current row, as the field holds it; null when the
     * row holds NULL or the column was not loaded.
     */
    static Object readValue(DbTable table, Cursor cursor, ColumnInfo column) {
        int index = cursor.getColumnIndex(column.dbName);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }

        Class type = column.clazz;
        if (boolean.class.equals(type)) {
            return cursor.getInt(index) != 0;
        }
        if (int.class.equals(type)) {
            return cursor.getInt(index);
        }
        if (long.class.equals(type)) {
            return cursor.getLong(index);
        }
        if (float.class.equals(type)) {
            return cursor.getFloat(index);
        }
        if (double.class.equals(type)) {
            return cursor.getDouble(index);
        }
        if (String.class.equals(type)) {
            byte[] bytes = logger.crypto.decodeBase64(cursor.getString(index).getBytes(UTF8));
            return new String(logger.crypto.decrypt("DB_CRYPTO", encryptionKey, bytes), UTF8);
        }
        if (Enum.class.isAssignableFrom(type)) {
            return Enum.valueOf(type, cursor.getString(index));
        }

        String text = new String(logger.crypto.decrypt("DB_CRYPTO", encryptionKey, cursor.getBlob(index)), UTF8);
        if (Json.class.equals(type)) {
            return new Json(text);
        }
        if (JsonArray.class.equals(type)) {
            return new JsonArray(text);
        }
        SerialStringable value = (SerialStringable) ReflectUtils.getNewInstanceOrThrow(type);
        value.fromSerialString(text);
        return value;
    }

    // ----------------------------- TableSchema ----------------------------- //

    @Override
    public void createTable(SQLiteDatabase db) {
        List defs = new ArrayList();
        for (ColumnInfo column : (List<ColumnInfo>) columns) {
            defs.add(column.dbName + " " + column.dbType.sqlName);
        }

        List pkNames = new ArrayList();
        for (ColumnInfo column : (List<ColumnInfo>) pkColumns) {
            pkNames.add(column.dbName);
        }
        if (!pkNames.isEmpty()) {
            defs.add("PRIMARY KEY (" + logger.collection.join(pkNames, ", ") + ")");
        }

        String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + logger.collection.join(defs, ", ") + ");";
        logger.log.info("{} query:{}", tableName, query);
        db.execSQL(query);

        for (TableDefinition index : (Collection<TableDefinition>) indexes.values()) {
            String indQuery = index.creationQuery();
            logger.log.info("{} indQuery:{}", tableName, indQuery);
            db.execSQL(indQuery);
        }
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
    }

    @Override
    public int bulkUpdate(SelectCriteria selCrit, ValueFiller... nameValuePairs) {
        ContentValues cv = new ContentValues();
        for (ValueFiller filler : nameValuePairs) {
            filler.fillValue(cv);
        }
        return database().update(tableName, cv, selCrit != null ? selCrit.getValue() : null, null);
    }

    @Override
    public int bulkDelete(SelectCriteria selCrit) {
        return database().delete(tableName, selCrit != null ? selCrit.getValue() : null, null);
    }

    @Override
    public boolean delete(Object id, Object... ids) {
        return database().delete(tableName, pkWhere(), pkArgs(id, ids)) > 0;
    }

    @Override
    public List list() {
        return list(entityClass, null, -1);
    }

    @Override
    public List list(SelectCriteria selCrit, int limit, OrderClause... orderBy) {
        return list(entityClass, selCrit, limit, orderBy);
    }

    /**
     * Rows matching selCrit (all rows for null) in the given order, at most limit of them when
     * limit is above 0. Lazy columns are not read.
     */
    @Override
    public List list(Class klass, SelectCriteria selCrit, int limit, OrderClause... orderBy) {
        List order = new ArrayList();
        if (orderBy != null) {
            for (OrderClause clause : orderBy) {
                order.add(clause.getOrderStr());
            }
        }

        Cursor cursor = database().query(tableName, columnNames(false),
                selCrit != null ? selCrit.getValue() : null, null, null, null,
                order.isEmpty() ? null : logger.collection.join(order, ", "),
                limit > 0 ? String.valueOf(limit) : null);

        List records = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                records.add(newRecord(klass, cursor, SelectMode.LIST));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    @Override
    public SyncableRecord select(Object id, Object... ids) {
        return select(entityClass, id, ids);
    }

    /**
     * The row with the given primary key, all columns read, or null.
     */
    @Override
    public SyncableRecord select(Class klass, Object id, Object... ids) {
        Cursor cursor = database().query(tableName, columnNames(true), pkWhere(), pkArgs(id, ids),
                null, null, null, "1");
        try {
            return cursor.moveToNext() ? newRecord(klass, cursor, SelectMode.SINGLE) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Class getTableClass() {
        return entityClass;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public TableAlterBuilder alterTable() {
        return new TableAlterer(this);
    }

    @Override
    public TableDefinition getIndexByName(String indexName) {
        return (TableDefinition) indexes.get(indexName);
    }

    @Override
    public WhereClause getSelCrit(String bind, Operator op, Object val) {
        return new WhereClause(this, bind, op, val);
    }

    @Override
    public WhereClause getSelCrit(String bind, Operator op, Collection vals) {
        return new WhereClause(this, bind, op, vals);
    }

    @Override
    public WhereClause getSelCrit(String bind, Object val) {
        return new WhereClause(this, bind, val);
    }

    @Override
    public ValueFiller getColVal(String bind, Object value) {
        return new ColumnValue(this, bind, value);
    }

    @Override
    public OrderClause getColOrd(String bind, SortOrder order) {
        return new ScalarColOrder(this, bind, order);
    }

    // ----------------------------- records ----------------------------- //

    /**
     * Inserts every column of the record; a primary key clash throws SQLiteConstraintException.
     */
    void insertRecord(SyncableRecord record) {
        ContentValues cv = new ContentValues();
        for (ColumnInfo column : (List<ColumnInfo>) columns) {
            fill(cv, column, record);
        }
        database().insertOrThrow(tableName, null, cv);
    }

    /**
     * Writes the named columns of the record to its row (every column but insertTs for null), and
     * returns the number of rows changed.
     */
    int updateRecord(SyncableRecord record, String... colNames) {
        ContentValues cv = new ContentValues();
        if (colNames == null) {
            for (ColumnInfo column : (List<ColumnInfo>) columns) {
                if (!column.field.getName().equals("insertTs")) {
                    fill(cv, column, record);
                }
            }
        } else {
            for (String colName : colNames) {
                ColumnInfo column = findColumn(this, colName);
                logger.asserT(column != null, "{} has no column {}", tableName, colName);
                fill(cv, column, record);
            }
        }

        Object[] pk = pkValues(record);
        return database().update(tableName, cv, pkWhere(), pkArgs(pk[0], tail(pk)));
    }

    boolean deleteRecord(SyncableRecord record) {
        Object[] pk = pkValues(record);
        return delete(pk[0], tail(pk));
    }

    /**
     * Reads the record's row again into its column fields; false when the row is gone.
     */
    boolean reloadRecord(SyncableRecord record) {
        Object[] pk = pkValues(record);
        SyncableRecord stored = select(record.getClass(), pk[0], tail(pk));
        if (stored == null) {
            return false;
        }
        for (ColumnInfo column : (List<ColumnInfo>) columns) {
            setField(record, column, ReflectUtils.getFieldValue(column.field, stored));
        }
        return true;
    }

    private SyncableRecord newRecord(Class klass, Cursor cursor, SelectMode mode) {
        SyncableRecord record;
        Method factory = ReflectUtils.getMethod(klass, "createInstanceForDb", Class.class, RowReader.class);
        if (factory != null) {
            record = (SyncableRecord) ReflectUtils.executeOrThrow(factory, null, klass, new RowReader(this, cursor));
        } else {
            record = (SyncableRecord) ReflectUtils.getNewInstanceOrThrow(klass);
            logger.asserT(record != null, "{} needs a no-argument constructor", klass);
            for (ColumnInfo column : (List<ColumnInfo>) columns) {
                setField(record, column, readValue(this, cursor, column));
            }
        }

        record.afterSelect(mode);
        return record;
    }

    /**
     * A null value leaves a primitive field as it is.
     */
    private static void setField(Object record, ColumnInfo column, Object value) {
        if (value == null && column.field.getType().isPrimitive()) {
            return;
        }
        try {
            column.field.set(record, value);
        } catch (IllegalAccessException e) {
            throw new MuException(e);
        }
    }

    private void fill(ContentValues cv, ColumnInfo column, Object record) {
        Object value = ReflectUtils.getFieldValue(column.field, record);
        new ColumnValue(this, column.field.getName(), value).fillValue(cv);
    }

    private Object[] pkValues(Object record) {
        Object[] values = new Object[pkColumns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ReflectUtils.getFieldValue(((ColumnInfo) pkColumns.get(i)).field, record);
        }
        return values;
    }

    private static Object[] tail(Object[] values) {
        Object[] rest = new Object[values.length - 1];
        System.arraycopy(values, 1, rest, 0, rest.length);
        return rest;
    }

    private String pkWhere() {
        List parts = new ArrayList();
        for (ColumnInfo column : (List<ColumnInfo>) pkColumns) {
            parts.add(column.dbName + " = ?");
        }
        return logger.collection.join(parts, " AND ");
    }

    /**
     * The key values in their stored form, as query arguments.
     */
    private String[] pkArgs(Object id, Object... ids) {
        int count = 1 + (ids != null ? ids.length : 0);
        logger.asserT(count == pkColumns.size(), "{} key has {} columns, got {}", tableName, pkColumns.size(), count);

        String[] args = new String[count];
        for (int i = 0; i < count; i++) {
            ColumnInfo column = (ColumnInfo) pkColumns.get(i);
            Object dbValue = toDbValue(this, column, i == 0 ? id : ids[i - 1]);
            if (dbValue instanceof Boolean) {
                dbValue = ((Boolean) dbValue) ? 1 : 0;
            }
            args[i] = String.valueOf(dbValue);
        }
        return args;
    }

    private String[] columnNames(boolean withLazy) {
        List names = new ArrayList();
        for (ColumnInfo column : (List<ColumnInfo>) columns) {
            if (withLazy || !column.lazy) {
                names.add(column.dbName);
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private static SQLiteDatabase database() {
        return DbHelper.getInstance().database;
    }

    @Override
    public String toString() {
        return "DbTable{tableName: '" + tableName + "', entityClass: " + entityClass + ", columns: " + columns
                + ", pkColumns: " + pkColumns + ", indexes: " + indexes.values() + '}';
    }
}
