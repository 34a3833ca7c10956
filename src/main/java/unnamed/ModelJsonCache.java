/*
 * LRU cache of up to five categories, each entry holding the json of every model in that category
 * as loaded through the owner's model class. Categories that loaded as null are remembered in
 * missingKeys so they are not reloaded, and clearCache empties both.
 */
package unnamed;

import android.support.v4.util.LruCache;

import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

final class ModelJsonCache extends LruCache {

  private MasterManager   owner;
  private List<String>    missingKeys;

  ModelJsonCache(MasterManager owner) {
    super(5);

    this.owner = owner;
    this.missingKeys = new ArrayList<String>();
  }

  void clearCache() {
    evictAll();
    missingKeys.clear();
  }

  JsonArray getJsonArray(String category) {
    return getJsonArray(category, true);
  }

  /**
   * With useCache false the cache is neither read nor filled.
   */
  JsonArray getJsonArray(String category, boolean useCache) {

    if (useCache) {
      JsonArray result = (JsonArray) get(category);
      if (result != null) {
        return result;
      }

      if (missingKeys.contains(category)) {
        return null;
      }
    }

    JsonArray jaData = loadJsonArray(category);
    if (useCache) {
      if (jaData != null) {
        put(category, jaData);
      } else {
        missingKeys.add(category);
      }
    }

    return jaData;
  }

  private JsonArray loadJsonArray(String category) {

    JsonArray result = new JsonArray();
    List<MasterBase> modelList = UModel.all(category, owner.getModelClass(category));

    for (MasterBase model : modelList) {
      result.add(model.getJson());
    }

    return result;
  }

}
