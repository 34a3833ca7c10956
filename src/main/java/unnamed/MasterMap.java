/*
 * Stores a whole category as one model under the fixed key "key", whose json maps each record's
 * _id to the record. applyData removes the listed ids, inserts or replaces the incoming records
 * and saves; getAsJsonArray returns the map's values.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

class MasterMap extends MasterBase {

  private static final String PK = "key";

  MasterMap(String category, String pk, Json json, int flags) {
    super(category, pk, json, flags);
  }

  static void applyData(String category, JsonArray jaData, List<String> deleteList) {

    MasterMap model = (MasterMap) UModel.getOrCreate(MasterMap.class, category, PK);

    Json jsMap = model.getJson();
    if (jsMap == null) {
      jsMap = new Json();
    }

    for (String deleteId : deleteList) {
      jsMap.remove(deleteId);
    }

    // Deletes run before inserts, so an id present in both lists ends up kept.
    for (Json json : (Iterable<Json>) jaData) {
      String pk = json.optString("_id", null);
      jsMap.put(pk, json);
    }

    model.save(PK, jsMap);
  }

  JsonArray getAsJsonArray() {
    JsonArray json = new JsonArray();
    Json map = getJson();
    if (map == null) {
      return json;
    }

    for (Json child : (Iterable<Json>) map.values()) {
      json.add(child);
    }

    return json;
  }
}
