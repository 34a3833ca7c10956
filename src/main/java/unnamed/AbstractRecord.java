package unnamed;

import android.database.sqlite.SQLiteConstraintException;

/**
 * A record stored in the table of its class, which DbHelper finds by the record's class. Every
 * table has the columns insertTs, updateTs and deleted (TableSchemaBuilder adds them), held here.
 * Each write first calls beforeUpsert, so a subclass can turn its state into column fields.
 */
abstract class AbstractRecord implements SyncableRecord {

    protected long insertTs;
    protected long updateTs;
    protected boolean deleted;

    private DbTable getTable() {
        return (DbTable) DbHelper.getInstance().getSchemaByClass(getClass());
    }

    /**
     * On a primary key clash handleInsertException is called and false returned.
     */
    @Override
    public boolean insert() {
        return insertWithTs(DbTable.logger.date.getTime());
    }

    /**
     * Inserts with the given insert time.
     */
    boolean insertWithTs(long ts) {
        beforeUpsert();
        return insertRow(ts);
    }

    private boolean insertRow(long ts) {
        insertTs = ts;
        updateTs = ts;
        try {
            getTable().insertRecord(this);
            return true;
        } catch (SQLiteConstraintException e) {
            DbTable.logger.log.warn("insert clash:{} {}", this, e);
            handleInsertException();
            return false;
        }
    }

    /**
     * Writes every column but insertTs to the stored row, or inserts the record when there is none.
     */
    @Override
    public boolean upsert() {
        beforeUpsert();
        long now = DbTable.logger.date.getTime();
        updateTs = now;
        if (getTable().updateRecord(this, (String[]) null) > 0) {
            return true;
        }
        return insertRow(now);
    }

    /**
     * Writes the named columns, and updateTs, to the stored row; false when there is none.
     */
    @Override
    public boolean update(String... updateParams) {
        beforeUpsert();
        updateTs = DbTable.logger.date.getTime();

        String[] names = new String[updateParams.length + 1];
        System.arraycopy(updateParams, 0, names, 0, updateParams.length);
        names[updateParams.length] = "updateTs";
        return getTable().updateRecord(this, names) > 0;
    }

    @Override
    public boolean reload() {
        if (!getTable().reloadRecord(this)) {
            return false;
        }
        afterSelect(SelectMode.SINGLE);
        return true;
    }

    /**
     * Marks the stored row deleted through update, so subclasses see it as a change.
     */
    @Override
    public boolean softDelete() {
        deleted = true;
        return update("deleted");
    }

    @Override
    public boolean hardDelete() {
        return getTable().deleteRecord(this);
    }

    @Override
    public boolean isSoftDeleted() {
        return deleted;
    }

    @Override
    public long getInsertTs() {
        return insertTs;
    }

    @Override
    public long getUpdateTs() {
        return updateTs;
    }

    @Override
    public void beforeUpsert() {
    }

    @Override
    public void afterSelect(SelectMode op) {
    }

    /**
     * Sets the columns kept here from a row, for records that a createInstanceForDb builds.
     */
    void setFields(RowReader reader) {
        insertTs = (Long) reader.getColVal("insertTs");
        updateTs = (Long) reader.getColVal("updateTs");
        deleted = (Boolean) reader.getColVal("deleted");
    }

    @Override
    public String toString() {
        return "Record{insertTs: " + insertTs + ", updateTs: " + updateTs + ", deleted: " + deleted + '}';
    }
}
