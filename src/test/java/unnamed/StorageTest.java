package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * The storage layer on a real SQLite database, opened as AdManager opens it: the app's
 * DbSchemaProvider tables, and the encryption key that EncryptionKeyModel sets on open.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

  @Before
  public void openDatabase() {
    // The database lives in the background (Adrishya) process.
    ShadowApplication.setProcessName("in.zalridor.bi:adrishya");
    MuEnvironment env = MuEnvironment.get("StorageTest");
    // The helper, the key and the app context outlive a test: start each on a new database.
    if (DbHelper.instance != null) DbHelper.instance.close();
    DbHelper.instance = null;
    env.app.getContext().deleteDatabase(DbHelper.DATABASE_NAME);
    DbTable.encryptionKey = "EXAMPLE, COMPANY".getBytes();

    DbSchemaProvider store = DbSchemaProvider.getDefault(env);
    DbHelper.getInstance().init(store.getSchemas(), store.getModelCategories());
  }

  private static Json json(int n) {
    Json json = new Json();
    json.put("n", n);
    return json;
  }

  @Test
  public void rowsOfACategoryComeBackOldestFirst() {
    new GenericJsonModel("SimModel", "third", json(3), 1).insertWithTs(3000);
    new GenericJsonModel("SimModel", "first", json(1), 1).insertWithTs(1000);
    new GenericJsonModel("operatorplan", "other", json(9), 1).insertWithTs(500);
    new GenericJsonModel("SimModel", "second", json(2), 1).insertWithTs(2000);

    List<Integer> values = new ArrayList<>();
    for (Object row : GenericJsonModel.all("SimModel")) {
      values.add(((GenericJsonModel) row).val.optInt("n", -1));
    }

    assertEquals(Arrays.asList(1, 2, 3), values);
    assertEquals(9, GenericJsonModel.find("operatorplan", "other").val.optInt("n", -1));
  }

  /** UModel.bulkUpsert writes its rows with its own SQL; the schema must read them back. */
  @Test
  public void rowsWrittenByBulkUpsertAreFound() {
    List<UModel> models = new ArrayList<>();
    for (int n = 0; n < 3; n++) {
      UModel model = UModel.getNew(JsonStore.class, JsonStore.CATEGORY, "key'" + n);
      model.setJson(json(n));
      models.add(model);
    }
    UModel.bulkUpsert(models);

    for (int n = 0; n < 3; n++) {
      assertEquals(n, JsonStore.getJson("key'" + n).optInt("n", -1));
    }
    assertNull(JsonStore.getJson("key'3"));
  }

  @Test
  public void putJsonReplacesTheStoredValue() {
    JsonStore.putJson("AWARENESS_MANAGER", json(1));
    JsonStore.putJson("AWARENESS_MANAGER", json(2));

    assertEquals(2, JsonStore.getJson("AWARENESS_MANAGER").optInt("n", -1));
    List rows = UModel.all(JsonStore.CATEGORY, JsonStore.class);
    assertEquals(1, rows.size());
  }
}
