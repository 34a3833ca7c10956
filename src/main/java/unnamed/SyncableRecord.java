package unnamed;

/**
 * A record that writes, reloads and deletes itself. Soft and hard delete are separate operations,
 * and isSoftDeleted reports the soft state.
 */
public interface SyncableRecord {

  /**
   * Saves this record in db.
   * @return true if insert is success else false.
   */
  public boolean insert();

  /**
   * Updates this record in db if already present, else does insert.
   * @return true if upsert is success else false.
   */
  public boolean upsert();

  public void afterSelect(SelectMode op);

  public boolean reload();

  /**
   * Soft deletes this record.
   * @return true if deleted successfully, else false
   */
  public boolean softDelete();

  /**
   * Hard deletes this record.
   * @return true if deleted successfully, else false
   */
  public boolean hardDelete();

  public boolean isSoftDeleted();

  /**
   * @return insert time stamp of the record.
   */
  public long getInsertTs();

  /**
   * @return last update time stamp of the record.
   */
  public long getUpdateTs();

  /**
   * Informs the record that an insert exception has occurred.
   */
  public void handleInsertException();

  /**
   * Updates this record in db.
   * @param updateParams properties of the model which are to be updated.
   * @return true if update succeeds, else false.
   */
  public boolean update(String... updateParams);

  public void beforeUpsert();
}
