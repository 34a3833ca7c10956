package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * JsonStore is a UModel which stores its data in Json format.
 */
public class JsonStore extends UModelJson {

  /**
   * Every JsonStore row uses this category; the key alone tells entries apart.
   */
  final public static String CATEGORY = "JsonStore";

  final private static int DEF_VERSION = 1;

  /**
   * This API gives Json value associated with key if present else return null.
   */
  public static Json getJson(final String key) {
    final JsonStore store = (JsonStore) UModel.find(JsonStore.class, CATEGORY, key);
    // A missing row yields null rather than an empty Json.
    return store != null ? store.getJson() : null;
  }

  /**
   * This API will put key value pair in Json store. If key is already present it will replace its
   * value.
   */
  public static void putJson(final String key, final Json json) {
    final JsonStore store = new JsonStore(key, json);
    store.upsert();
  }

  /**
   * New stores always use the default version 1.
   */
  private JsonStore(final String key, final Json json) {
    super(CATEGORY, key, json, DEF_VERSION);
    setJson(json);
  }

  private JsonStore(final String category, final String key, final Json json, final int version) {
    super(category, key, json, version);
  }

  /**
   * Final so that the constructor's call to setJson cannot be overridden by a subclass.
   */
  @Override
  public final void setJson(final Json json) {
    super.setJson(json);
  }

}
