/*
 * Base for master-data models stored as json rows keyed by category and primary key. applyData
 * turns an array of incoming records into models, rebuilds each from its json, appends it to the
 * caller's list, and deletes keys from the table in bulk.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;
import unnamed.TableSchema.Operator;

class MasterBase extends UModelJson {

  private static MuEnvironment logger5 = MuEnvironment.get("MasterBase");

  MasterBase(String category, String pk, Json json, int flags) {
    super(category, pk, json, flags);
  }

  static void applyData(String category,
                        JsonArray data,
                        JsonArray markDeleteKeys,
                        Class clazz,
                        boolean resetFlag,
                        List<MasterBase> modelList) {

    // Non-reset batches of more than 50 records build fresh models and delete their existing rows
    // by key in one query, instead of a lookup per record; 51 records qualify, 50 do not.
    boolean massDeleteFlag = (!resetFlag && (data.size() > 50));

    List<String> massDeleteKeys = null;
    if (massDeleteFlag) {
      massDeleteKeys = new ArrayList<String>();
    }

    for (Json json: (Iterable<Json>) data) {
      String pk = json.optString("_id", null);
      logger5.asserT((pk != null), "PK null for cat:{} json:{}", category, json);

      MasterBase model;
      if (resetFlag) {
        model = (MasterBase) UModel.getNew(clazz, category, pk);
      } else if (massDeleteFlag) {
        massDeleteKeys.add(pk);
        model = (MasterBase) UModel.getNew(clazz, category, pk);
      } else {
        model = (MasterBase) UModel.getOrCreate(clazz, category, pk);
      }

      model.syncJson(json);
      modelList.add(model);
    }

    if (massDeleteFlag) {
      massDeleteKeys(category, massDeleteKeys);
    }

    // markDeleteKeys is deleted on every path; an empty list returns early in massDeleteKeys.
    massDeleteKeys(category, markDeleteKeys);
  }

  private static void massDeleteKeys(String category, List keys) {
    if (keys.size() == 0) {
      return;
    }

    TableSchema schema = getSchema();
    // Matches rows in this category whose key is in the list, removed in a single bulk delete.
    SelectCriteria selCrit = schema.getSelCrit("category", category);
    selCrit.and("key", Operator.IN, keys);
    schema.bulkDelete(selCrit);

    logger5.log.info("massDeleteKeys done : {}, key size:{}", category, keys.size());
  }

  void syncJson(Json json) {
    setJson(json);
  }

}
