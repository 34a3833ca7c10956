/*
 * Wraps SQLiteOpenHelper as one shared helper around one database file. init stores the table
 * schemas and category map and then opens the database, after which the open callbacks keep the
 * database field current. onCreate rebuilds every table, onUpgrade either rebuilds or hands off to
 * OldMigrationManager, and onOpen starts EncryptionKeyModel. The schema lookups, raw SQL and
 * transaction helpers all act on that field. dataCleanup prunes log files and removes rows of the
 * UModel table whose category is no longer registered.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.TableSchema.Operator;

// Simple Class for Database Management

@SuppressWarnings({"SameParameterValue", "SameReturnValue"})

public final class DbHelper extends SQLiteOpenHelper {

    // -------------------------------------------------------------- //

    static DbHelper instance;
    // Besides logging, its app, string, date, crypto and collection members supply the context,
    // comparisons, date checks and encryption used below.
    private static final MuEnvironment logger = MuEnvironment.get("DbHelper");
    public static final String DATABASE_NAME = "zalridor.db";
    // Raw list whose entries are cast to TableSchema and, in onCreate, to DbTable; init must set
    // it before the first open, since onCreate iterates it.
    private List schemas; // list of all schemas
    // Assigned by onCreate, onUpgrade and onOpen rather than from getWritableDatabase's return
    // value; it stays null until the first open, and the transaction helpers and execSql
    // dereference it.
    protected SQLiteDatabase database;

    // Creates the instance on first call; later calls return the same object.
    public static DbHelper getInstance() {
        if (instance == null)
            instance = new DbHelper();
        return instance;
    }

    // -------------------------------------------------------------- //

    private DbHelper() {
        // Null selects the default cursor factory; SQLiteOpenHelper compares version 24 with the
        // stored version, calling onCreate for a new file or onUpgrade for an older one.
        super(logger.app.getContext(), DATABASE_NAME, null, 24);
        instance = this;
    }

    // Must run before any database access: the open below fires onCreate or onUpgrade, which read
    // the schemas set here.
    public void init(List schemas, Map lstCategory) {

        this.schemas = schemas;
        // The same map that putModelCategory, removeModelCategory and deleteUnregisteredModels
        // work on.
        UModel.categoryMap = lstCategory; // init category List for UModel

        // The result of getWritableDatabase is ignored because onOpen, reached on every open,
        // stores it in database.
        if(database == null || !database.isOpen())
            getWritableDatabase(); // initialize db
    }

    // Both steps share one try, so a failure while deleting logs is reported and also skips the
    // model cleanup.
    public void dataCleanup(boolean freshInstall) {

        try {
            deleteOldLogFiles(freshInstall);
            deleteUnregisteredModels();
        } catch (Exception ex) {
            logger.codeBug(ex);
        }
    }

    // -------------------------------------------------------------- //

    public void putModelCategory(String category, Class clazz) {
        UModel.categoryMap.put(category, clazz);
    }

    public void removeModelCategory(String category) {
        UModel.categoryMap.remove(category);
    }

    @Override
    public void close() {
        if (database != null) {
            if (database.isOpen())
                database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db; // update status
        TableSchema schema;

        // Dropping before creating lets the same loop rebuild over existing tables; every stored
        // row is lost, and each schema must also be a DbTable.
        Iterator itr = schemas.iterator();

        while (itr.hasNext()) {
            schema = (TableSchema) itr.next();
            DbTable table = (DbTable) schema;
            table.dropTable(db);
            table.createTable(db);
        }

        logger.log.debug("onCreate successful");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.log.debug("onUpgrade oldVersion:{} newVersion:{}", oldVersion, newVersion);
        database = db;

        // Example: a stored version of 4 rebuilds all tables empty through onCreate, while a
        // stored version of 10 becomes migrate(db, 10, 24).
        if (oldVersion < 6) {
            onCreate(db);
        } else {
            OldMigrationManager oldMigration = new OldMigrationManager();
            oldMigration.migrate(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs after onCreate or onUpgrade on each open, so database is already set when
        // EncryptionKeyModel starts.
        database = db;

        // trigger init for encryption model
        EncryptionKeyModel.getInstance().init();
    }
    // ------------------------------------------------------------------- //

    void beginTransactionIfNeeded() {
        // Begins only when none is active, so nested callers share the outer transaction, and the
        // first commitTransactionIfNeeded ends it.
        if(database.inTransaction() == false)
            database.beginTransaction();
    }

    void commitTransactionIfNeeded() {
        if(database.inTransaction() == true) {
            // Marking success before endTransaction is what keeps the changes; rollback skips this
            // step, so its changes are discarded.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public void rollback() {
        if(database.inTransaction() == true)
            database.endTransaction();
    }

    boolean isInTransaction() {
        return database.inTransaction();
    }

    // ------------------------------------------------------------------- //
    TableSchema getSchemaByTableName(String tableName) {
        TableSchema schema;
        Iterator itr = schemas.iterator();
        // The argument is upper-cased before the comparison, so DayRecord becomes DAYRECORD; null
        // is returned when no schema matches.
        tableName = tableName.toUpperCase();

        while (itr.hasNext()) {
            schema = (TableSchema) itr.next();
            if (logger.string.equals(tableName, schema.getTableName()))
                return schema;
        }

        return null;
    }

    TableSchema getSchemaByClass(Class clazz) {
        Iterator itr = schemas.iterator();
        TableSchema schema;

        // A full first pass tries only exact class matches, so a class with its own schema is
        // never claimed by a parent schema listed earlier.
        while (itr.hasNext()) {
            schema = (TableSchema) itr.next();
            if (schema.getTableClass().equals(clazz))
                return schema;
        }

        itr = schemas.iterator();
        // Second pass: the first schema in list order whose class is a supertype of clazz wins;
        // null if none.
        while (itr.hasNext()) {
            schema = (TableSchema) itr.next();
            if (schema.getTableClass().isAssignableFrom(clazz))
                return schema;
        }

        return null;
    }

    void execSql(String sql) {
        database.execSQL(sql);
    }

    // ---------------------------------------------------------------------------------------- //

    /**
     * Deletes log files older than 2 days
     */
    private void deleteOldLogFiles(boolean freshInstall) {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.LOGS_FOLDER_NAME);

        // listFiles returns null when the path is not a readable directory, and that case returns
        // early here.
        if (folder.exists() == false || folder.listFiles() == null) {
            return; // No Log Files. No need to delete
        }

        Date date;
        for (File file : folder.listFiles()) {

            String fileName = file.getName();

            // A name that is not a valid date stamp gets a null date and is always deleted.
            if (logger.date.isValidDateStamp(fileName))
                date = logger.date.getDateByDateStamp(fileName);
            else
                date = null;

            // Allowing fresh install to delete files with all dates and keep files within the past 2 days otherwise
            if (freshInstall == false && date != null && logger.date.isWithinDays(date.getTime(), 2) == true)
                continue; // Valid date within 2 days. Skip the file deletion

            // Reached for every file on a fresh install; otherwise only for invalid names and for
            // stamps older than 2 days. A failed delete is only logged.
            if (file.delete())
                logger.log.debug("freshInstall:{} Deleting old/invalid log file:{}", freshInstall, file.getAbsoluteFile());
            else
                logger.log.warn("Could not delete old/invalid log file:{}", file.getAbsoluteFile());
        }
    }

    /**
     * pre-requisite: UModel did init schema and category
     * Deletes models/rows whose category is not registered
     * Preserves the encrypted key category
     */
    private void deleteUnregisteredModels() {
        logger.log.info("Deleting unregistered models...");

        // For a category list of acceptable categories
        // Delete all models which are not acceptable
        TableSchema schema = UModel.getSchema();
        Set categORies = UModel.categoryMap.keySet();
        // Builds a NOT IN clause on category from the registered keys; for keys {A, B}, every row
        // whose category is neither A nor B is selected.
        SelectCriteria criteria = schema.getSelCrit("category", Operator.NOT_IN, categORies);
        String whereCrit = criteria.getValue();
        // The encrypted, Base64-encoded result is compared as text with the stored category, so
        // these inputs and the DB_CRYPTO name must match those used when that row was written.
        byte[] temp = "EXAMPLE, COMPANY".getBytes();
        byte[] temp1 = "BANGALORE, INDIA".getBytes();
        byte[] data = logger.crypto.encrypt("DB_CRYPTO", temp, temp1);
        byte[] encodedKey = logger.crypto.encodeBase64(data);

        // Also keeps the key row of EncryptionKeyModel, whose category is stored encrypted with the
        // default key (see EncryptionKeyModel.save), which NOT IN above does not match.
        whereCrit += " AND CATEGORY !='" + new String(encodedKey) + "'";

        try {
            // always use instance Api
            int rowsDeleted = instance.database.delete(schema.getTableName(), whereCrit, null);
            if (rowsDeleted > 0)
                logger.log.warn("{} deleted {} rows >> {} AND CATEGORY != {}", schema.getTableName(), rowsDeleted, logger.collection.toString(categORies), "BANGALORE, INDIA");
            else
                logger.log.trace("{} no rows deleted AND CATEGORY != {} ", schema.getTableName(), logger.collection.toString(categORies), "BANGALORE, INDIA");
        } catch (SQLiteException ex) {
            logger.log.warn("Exception:{}", ex);
        }
    }

    // ---------------------------------------------------------------------------------------- //

}
