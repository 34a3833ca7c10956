/*
 * Stores entries grouped into one model per operator and circle pair, keyed operator|circle.
 * applyData first removes the entries named in toBeRemoved, then stores each data message under
 * its serialized _id. It collects every touched master in a local map so each pair is loaded only
 * once, and finally saves a model for every collected pair. getAsJsonArray reverses the storage
 * form and puts each key back into its entry as _id.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OpcrCumulativeModel extends MasterBase {

  private static final MuEnvironment toolkit = MuEnvironment.get("OpcrCumulative");

  private OpcrCumulativeModel(String id, String key, Json master, int version) {
    super(id, key, master, version);
  }

  /**
   * Each removal key is a serialized _id. It is parsed to find the pair and then removed as the
   * same string.
   */
  static void applyData(String id, JsonArray data, List toBeRemoved) {
    Map masters = new HashMap();
    for (String key : (List<String>) toBeRemoved) {
      Json master = getModelJson(id, masters, toolkit.string.toJson(key));
      master.remove(key);
    }

    for (Json msg : (Iterable<Json>) data) {
      Json _id = msg.optJson("_id");
      Json master = getModelJson(id, masters, _id);
      msg.remove("_id");
      // For example, an _id with operator A and circle B goes to model A|B under that _id's string
      // form, and _id is stripped from the stored message.
      master.put(_id.toString(), msg);
    }

    for (Map.Entry<String, Json> entry : (Set<Map.Entry<String, Json>>) masters.entrySet()) {
      OpcrCumulativeModel opcrModel =
          new OpcrCumulativeModel(id, entry.getKey(), entry.getValue(), 1);
      opcrModel.save();
    }
  }

  static String makeKey(String operator, String circle) {
    toolkit.asserT(
        toolkit.string.isNotBlank(operator) && toolkit.string.isNotBlank(circle),
        "OpcrCumulative should have operator and circle key");
    // Both parts must be non-blank. makeKey(Json) defaults missing fields to an empty string, so
    // they fail this check.
    return operator + "|" + circle;
  }

  private static String makeKey(Json json) {
    String operator = json.optString("operator", "");
    String circle = json.optString("circle", "");
    return OpcrCumulativeModel.makeKey(operator, circle);
  }

  private static Json getModelJson(String id, Map masters, Json json) {
    // Msg carries operator and circle as parameter
    String key = OpcrCumulativeModel.makeKey(json);
    // Returns the cached Json, so several messages for one pair change the same object before
    // saving.
    if (masters.containsKey(key)) return (Json) masters.get(key);
    OpcrCumulativeModel model = (OpcrCumulativeModel) UModel.getOrCreate(OpcrCumulativeModel.class, id, key);
    Json master = model.getJson();
    if (master == null) master = new Json();
    masters.put(key, master);
    return master;
  }

  JsonArray getAsJsonArray() {
    JsonArray result = new JsonArray();
    Json json = getJson();
    if (json == null) return result;

    for (Map.Entry entry : (Set<Map.Entry>) json.entrySet()) {
      Json value = (Json) entry.getValue();
      value.put("_id", toolkit.string.toJson((String) entry.getKey()));
      result.add(value);
    }
    return result;
  }
}
