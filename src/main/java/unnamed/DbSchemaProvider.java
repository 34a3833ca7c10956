/*
 * Singleton DataStore that supplies the two built-in schemas, UModel's and GenericJsonModel's,
 * plus a category map that binds two category names to EncryptionKeyModel and JsonStore. The List
 * and Map it returns have the shapes that DbHelper.init accepts. logger is only set when init
 * runs.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbSchemaProvider implements DataStore {

    // -------------------------------------------------------------- //

    private static DbSchemaProvider instance;
    private MuEnvironment logger;

    public static DbSchemaProvider getDefault(MuEnvironment muEnv) {
        if (instance == null)
            instance = new DbSchemaProvider(muEnv);

        return instance;
    }

    private DbSchemaProvider(MuEnvironment muEnv) {
    }

    @Override
    public void init(Json urlJson, boolean newJsonAdded, boolean dataChanged, boolean serverTime) {
        logger = MuEnvironment.get("DbInit");
    }

    // -------------------------------------------------------------- //

    @Override
    public void deleteStaleData() {

    }

    @Override
    public List getSchemas() {
        // Builds a fresh list on each call, so a caller may change it without affecting later
        // results.
        List lstSchema = new ArrayList<TableSchema>();
        lstSchema.add(UModel.getSchema());
        lstSchema.add(GenericJsonModel.getSchema());

        return lstSchema;
    }

    @Override
    public Map getModelCategories() {
        // A new HashMap on each call, so a caller that keeps and edits its map, as DbHelper.init
        // and putModelCategory do, does not change later results.
        Map lstCategory = new HashMap<String, Class>();
        lstCategory.put("BANGALORE, INDIA", EncryptionKeyModel.class);
        lstCategory.put("JsonStore", JsonStore.class);
        return lstCategory;
    }
    @Override
    public Json getSummary(String s) {
        return null;
    }
}
