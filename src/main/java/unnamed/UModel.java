/*
 * Backs many small records with one shared "UModel" table. Rows are keyed by (category, key), with
 * a Json payload in val and a version. Subclasses fill the payload in toModelJson, which
 * beforeUpsert calls before each write. The static helpers find, getOrCreate, all and
 * createInstanceForDb build instances through the subclass's (String, String, Json, int)
 * constructor. bulkUpsert writes new rows as multi-row INSERT statements, with category and key
 * encrypted as Base64 strings and val as a hex blob, all under DbTable.encryptionKey.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UModel extends AbstractRecord {

	private static final MuEnvironment log = MuEnvironment.get("UModel");

	public static final String CATEGORY = "category";
	public static final String KEY = "key";
	public static final String VAL = "val"; // in Json
	public static final String VERSION = "version"; 
	/**
	 * The order must match the value tuple built in bulkUpsert: category, key, val, version,
	 * insertTs, updateTs, deleted.
	 */
	private static final String[] COLUMNS = new String[] {CATEGORY, KEY, VAL, VERSION, "insertTs", "updateTs", "deleted"};

	/**
	 * Maps a category to its model class; read by doesCategoryMatch.
	 */
	static Map categoryMap;

	private String category; 
	private String key;
	private Json val;
	private int version; 

	public abstract int toModelJson(Json json); 

	public abstract String getPrimaryKey();

	// ----------------- Table Schema  ---------------------------------

	private final static TableSchema schema;

	public static TableSchema getSchema() {
		return schema;
	}

	public static boolean hardDelete(String category, String pPrimaryKeyValue) {
		return schema.delete(category, pPrimaryKeyValue);
	}

	public static int purge(String category) {
		SelectCriteria selCrit = schema.getSelCrit(CATEGORY, category);
		return schema.bulkDelete(selCrit);
	}

	public static <T extends UModel> T find(Class<T> modelClass, String category, String pPrimaryKeyValue) {
		// Only the key goes in the value array; the category is passed separately.
		return (T) schema.select(modelClass, category, new Object[] {pPrimaryKeyValue});
	}

	public static UModel getOrCreate(Class modelClass, String category, String pPrimaryKeyValue) {
		// A created instance is not saved here: its payload is null and its version is 1 until
		// beforeUpsert runs.
		UModel uModel = find(modelClass, category, pPrimaryKeyValue);
		if (uModel == null)
			uModel = getNew(modelClass, category, pPrimaryKeyValue);
		return uModel;
	}

	public static UModel getNew(Class modelClass, String category, String pPrimaryKeyValue) {

		Constructor con = ReflectUtils.getConstructor(modelClass, String.class, String.class, Json.class, int.class); 
		return (UModel) ReflectUtils.getNewInstanceOrThrow(con, category, pPrimaryKeyValue, null, 1);
	}

	public static List all(String category, Class modelClass) {

		SelectCriteria selCrit = schema.getSelCrit(CATEGORY, category);
		// Rows come back in insertion order, which the insertTs index supports.
		OrderClause colOrd = schema.getColOrd("insertTs", SortOrder.ASC);

		return schema.list(modelClass, selCrit, 0, colOrd);
	}

	public static void bulkUpsert(List pAllToBeSaved) {

		log.log.trace("bulkUpsert: Started for {} records", pAllToBeSaved.size());

		TaskTimer tTimer = new TaskTimer("UModel bulkUpsert");
		DbHelper dbHelper = DbHelper.instance;

		String tableName = schema.getTableName();
		String sqlPrefix = "INSERT INTO " + tableName + " (" + log.array.join(COLUMNS, ", ") + 
				") VALUES "; 

		// TODO: For Updates we don't support UPSERT. So updates use the slow update()
		// Suggest, delete the existing ones, and then insert. 

		long ts = log.date.getTime();
		StringBuilder updateBulkSql = null; 

		String lastCategory = null;
		String lastEncCategory = null;

		for (int i = 0; i < pAllToBeSaved.size(); i++) {

			// At i = 0, 500, 1000 and so on, the pending INSERT is run and committed, then a new
			// transaction begins. For 1200 records, records 0..499 are flushed at i = 500,
			// 500..999 at i = 1000, and the last 200 after the loop.
			if (i % 500 == 0) { // commit in batches of 500 records

				if (dbHelper.isInTransaction()) {
					if (updateBulkSql != null) {
						dbHelper.execSql(sqlPrefix + updateBulkSql);
						updateBulkSql = null;
					}

					dbHelper.commitTransactionIfNeeded();
					tTimer.tick("dbop");

					log.log.trace("bulkUpsert: finished {} of {} records", 
							i, pAllToBeSaved.size());
				}

				dbHelper.beginTransactionIfNeeded();
			}

			UModel model = (UModel) pAllToBeSaved.get(i);

			// Category is encrypted once per run of equal categories, so grouping the list by
			// category saves work.
			if (!model.category.equals(lastCategory)) {
				lastCategory = model.category;
				lastEncCategory = encryptString(lastCategory);
			}

			// insertTs 0 marks a record never inserted; beforeUpsert rebuilds val, key and version
			// before they are appended.
			if (model.insertTs == 0) { // Its a new record to be inserted

				model.beforeUpsert();

				if (updateBulkSql == null)
					updateBulkSql = new StringBuilder();
				else
					updateBulkSql.append(", ");

				updateBulkSql.append('(');
				updateBulkSql.append(lastEncCategory).append(", "); // category is the same, so the last encrypted one is reused
				updateBulkSql.append(encryptString(model.key)).append(", ");
				updateBulkSql.append(encryptJson(model.val)).append(", ");
				updateBulkSql.append(model.version).append(", ");
				// insertTs and updateTs get the same ts for every record in this call.
				updateBulkSql.append(ts).append(", ");
				updateBulkSql.append(ts).append(", ");
				updateBulkSql.append( model.deleted ? "1" : "0");
				updateBulkSql.append(')');
			}

			else { // Existing item to be updated
				// Existing rows are updated one at a time through update, outside the batched
				// INSERT.
				model.update(COLUMNS);
			}
		}

		// Flushes the last partial batch and commits.
		if (dbHelper.isInTransaction()) {
			if (updateBulkSql != null)
				dbHelper.execSql(sqlPrefix + updateBulkSql);

			dbHelper.commitTransactionIfNeeded();
			tTimer.tick("dbop");	
		}


		log.log.trace("bulkUpsert: finished for {} records", pAllToBeSaved.size());
		tTimer.finish();
	}

	private static String encryptString(String pSomeValue) {

		byte[] bytes = log.string.getUTF8Bytes(pSomeValue);
		bytes = log.crypto.encrypt("DB_CRYPTO", DbTable.encryptionKey, bytes);
		bytes = log.crypto.encodeBase64(bytes);

		// Wrapped in quotes as an SQL string literal.
		return "'" + new String(bytes) +"'";
	}

	private static String encryptJson(Json json) {
		byte[] bytes = log.string.getUTF8Bytes(json.toString());
		bytes = log.crypto.encrypt("DB_CRYPTO",  DbTable.encryptionKey, bytes);

		// Written as an SQL blob literal: X'...' with the encrypted bytes in hex.
		return "X'" + log.crypto.bytesToHexString(bytes) + "'";
	}

	private static UModel createInstanceForDb(Class modelClass, RowReader reader) {

		String category = (String) reader.getColVal(CATEGORY);
		String key = (String) reader.getColVal(KEY);
		Json val = (Json) reader.getColVal(VAL);
		int version = (Integer) reader.getColVal(VERSION);

		Constructor con = ReflectUtils.getConstructor(modelClass, String.class, String.class, Json.class, int.class); 
		log.asserT(con != null, "Define UModels's constructor String, String, Json, int cat: {}", category);

		UModel newInstance = (UModel) ReflectUtils.getNewInstanceOrThrow(con, category, key, val, version);
		// Fills the inherited fields, such as insertTs, from the same row.
		newInstance.setFields(reader);

		return newInstance;
	}

	//-------- End of Table Schema --------------------------------------

	static {
		SchemaBuilder model = new TableSchemaBuilder(UModel.class, "UModel");

		model.addColumn(CATEGORY, String.class) ; 
		model.addColumn(KEY, String.class) ;
		model.addColumn(VAL, Json.class) ;
		model.addColumn(VERSION, int.class) ;

		// Category and key together form the primary key, matching the (category, key) lookups in
		// find and hardDelete.
		model.setPk(CATEGORY, KEY);
		model.addIndex("insertTs", Pair.create("insertTs", SortOrder.ASC));

		categoryMap = new HashMap();
		schema = model.build();
	}

	public final String getCategory() {
		return category;
	}

	String getCurrentPk() {
		return key;
	}

	final void setPrimaryKey(String key) {
		log.asserT(key != null, "setPrimaryKey called with null");
		this.key = key;
	}

	Json getJson() {
		return val;
	}

	void setJson(Json val) {
		log.asserT(val != null, "setJson called with null");
		this.val = val;
	}

	int getVersion() {
		return version;
	}

	void setVersion(int version) {
		// Non-positive values are ignored, so the version stays at least 1.
		if(version > 0) {
			this.version = version;
		}
	}

	private UModel() {
		// Not to be used. 
	}

	protected UModel(String category, String primaryKeyValue, Json payLoad, int version) {
		this.category = category;
		this.key = primaryKeyValue;
		this.val = payLoad;
		// Version is normalised to at least 1; getNew relies on this by passing 1.
		this.version = (version <= 0) ? 1 : version; 
	}

	@Override
	public void beforeUpsert() {
		super.beforeUpsert();

		// val is replaced on every upsert, so toModelJson must write the whole payload; its return
		// value becomes the version.
		val = new Json();
		key = getPrimaryKey();
		version = toModelJson(val);
	}

	@Override
	public void handleInsertException() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) 
			return true;

		if (!(obj instanceof UModel))
			return false;

		UModel that = (UModel) obj;
		// Equality uses the category and getPrimaryKey(), not the stored key field; hashCode below
		// uses the same two values.
		boolean isEqual = log.string.equals(this.getCategory(), that.getCategory()) &&
				log.string.equals(this.getPrimaryKey(), that.getPrimaryKey());

		return isEqual;
	}

	@Override
	public int hashCode() {
		int hashcode = 17;

		hashcode = 31 * hashcode + this.getCategory().hashCode();
		hashcode = 31 * hashcode + this.getPrimaryKey().hashCode();

		return hashcode; 
	}

	@Override
	public String toString() {
		return "UModel{"
				+ "category: '" + category 
				+ "', key: '" + key 
				+ "', val: " + val 
				+ ", version: " + version 
				+ ", parent: " + super.toString()
				+ '}';
	}

	@Override
	public boolean reload() {
		throw new UnsupportedOperationException("Not valid for UModel");
	}

	public boolean exists() {
		String category = getCategory();
		// Looks up by the current key field, which may differ from getPrimaryKey() until
		// beforeUpsert runs.
		return find(getClass(), category, key) != null;
	}

	public void save() {
		upsert();
	}

	private boolean doesCategoryMatch(String pCategory) {

		Class uModelClass = (Class) categoryMap.get(pCategory);
		// True only when the category is registered to exactly this runtime class.
		boolean doesClassMatch = uModelClass != null && uModelClass.equals(getClass());
		log.asserT(doesClassMatch, "UModel for category whose class doesn't match cat:{} class:{}",
				pCategory, uModelClass);

		return doesClassMatch; 
	}

}
