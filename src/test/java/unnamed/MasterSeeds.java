package unnamed;

import in.zalridor.mu.ds.Json;

/** Master records and generic client values put in the background's store, as its sync with the server puts them. */
final class MasterSeeds {

  private MasterSeeds() {}

  static void seedMaster(String category, String key, Json record) {
    record.put("_id", key);
    MasterBase model = (MasterBase) UModel.getNew(MasterBase.class, category, key);
    model.save(key, record);
  }

  static void seedGenericClient(String category, String key, Object value) {
    seedMaster("gccode", category, new Json());
    Json id = new Json();
    id.put("category", category);
    id.put("key", key);
    Json record = new Json();
    record.put("value", value);
    seedMaster("genericclient", id.toString(), record);
  }
}
