/*
 * Master record that refuses incoming sync data once its stored json has canChange set to false.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class CanChangeMaster extends MasterBase {

  CanChangeMaster(String category, String pk, Json json, int flags) {
    super(category, pk, json, flags);
  }

  @Override
  void syncJson(Json json) {

    // With no stored json, or no canChange key (which defaults to true), the incoming json is
    // stored.
    Json cur = getJson();
    if (cur != null) {
      if (!cur.optBoolean("canChange", true)) {
        // the stored record does not allow changes
        return;
      }
    }

    setJson(json);
  }
}
