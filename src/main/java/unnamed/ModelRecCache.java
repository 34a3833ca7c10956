/*
 * LRU cache of single master records keyed by category and primary key, holding at most 100
 * entries at LruCache's default size of one per entry. Keys found missing are remembered in a list
 * until clearCache, so a record stored later is not seen through the cached path until then.
 */
package unnamed;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

final class ModelRecCache extends LruCache {

  private final static MuEnvironment logger = MuEnvironment.get("ModelRecCache");
  private MasterManager   owner;
  private List<ModelKey>  missingKeys;

  ModelRecCache(MasterManager owner) {
    super(100);

    this.owner = owner;
    this.missingKeys = new ArrayList();
  }

  void clearCache() {
    evictAll();
    missingKeys.clear();
  }

  MasterBase getModel(String category, String primaryKey, boolean useCache) {

    // Lookups depend on ModelKey's equals and hashCode for the category and key pair.
    ModelKey key = new ModelKey(category, primaryKey);

    if (useCache) {
      MasterBase result = (MasterBase) get((Object)key);
      if (result != null) {
        return result;
      }

      if (missingKeys.contains(key)) {
        return null;
      }
    }

    MasterBase model = loadModel(key);
    if (useCache) {
      if (model != null) {
        put(key, model);
      } else {
        missingKeys.add(key);
      }
    }

    return model;
  }

  private MasterBase loadModel(ModelKey key) {

    // A category with no model class is reported as a data bug and returns null, which getModel
    // then records as missing.
    Class modelClass = owner.getModelClass(key.category);
    if (modelClass == null) {
      logger.dataBug("INVALID_MASTER_CATEGORY", key.category);
      return null;
    }

    return (MasterBase) UModel.find(modelClass, key.category, key.primaryKey);
  }


}
