/*
 * Persisted model that holds a map from play ids to client app ids in appsJson, rebuilt from the
 * stored json when constructed. It subscribes itself to the event bus for "client_app" events,
 * merges each listed entry into the map and saves. Lookups fall back to the play id itself when no
 * mapping exists.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class ClientAppManager extends UModel {

  final static String CATEGORY = "ClientAppManager";
  final static String PRIMARY_KEY = "PK";

  private final static MuEnvironment logger4 = MuEnvironment.get(CATEGORY);
  private static final String ID = "_id";
  private static final String PLAY_ID = "playId";
  private static final String APPS_JSON = "appsJson";

  private Json appsJson;


  private ClientAppManager(String category, String pkValue, Json json, int flags) {
    super(category, pkValue, json, flags);

    appsJson = json != null ? json.optNewJson(APPS_JSON) : new Json();
    logger4.eventBus.subscribe(this, "client_app");
  }

  String getClientAppId(String playId) {
    // An unmapped play id maps to itself, so an unknown "x" returns "x".
    return appsJson.optString(playId, playId);
  }

  @Override
  public int toModelJson(Json data) {
    data.put(APPS_JSON, appsJson);
    return 1;
  }

  @Override
  public String getPrimaryKey() {
    return PRIMARY_KEY;
  }


  private void onEvent(String eventId, Json ev) {
    logger4.log.trace("received eventId:{}", eventId);

    if (logger4.string.notEquals(eventId, "client_app")) {
      return;
    }

    JsonArray children = ev.optJsonArray("client_app", null);
    if (children != null) {
      for (Json child : (Iterable<Json>) children) {
        String id = child.getString(ID);
        String playId = child.getString(PLAY_ID);
        // A later entry with the same playId overwrites the earlier id.
        appsJson.put(playId, id);
      }
    }
    save();
  }

}
