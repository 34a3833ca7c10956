/*
 * Holds the awareness module's persisted flags, read from the module settings with false and empty
 * defaults, and writes them all back as one Json under AWARENESS_MANAGER whenever a flag is set.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class AwarenessSettings {

  private static final MuEnvironment logger = MuEnvironment.get("AwarenessSettings");

  private JsonArray aanShownForAccounts;

  private boolean   adbnNotiShown;
  private boolean   newPackNotiShown;

  /**
   * A null settings object is treated as empty, so every flag starts false.
   */
  AwarenessSettings(Json jsData) {
    if (jsData == null) {
      jsData = new Json();
    }

    aanShownForAccounts = jsData.optNewJsonArray("aanShownForAccounts");
    adbnNotiShown = jsData.optBoolean("isAdbnNotiShown", false);
    newPackNotiShown = jsData.optBoolean("isNewPackNotiShown", false);

  }

  private void save() {
    logger.app.saveModuleSetting(
        "AWARENESS_MANAGER", this.toJson());
  }

  boolean isNewPackNotiShown() {
    return newPackNotiShown;
  }

  void setNewPackNotiShown(boolean newPackNotiShown) {
    this.newPackNotiShown = newPackNotiShown;
    save();
  }

  /**
   * Uses the same keys the constructor reads, so a saved object loads back unchanged;
   * aanShownForAccounts and isAdbnNotiShown are carried through exactly as they were read.
   */
  public Json toJson() {
    Json result = new Json();
    result.put("aanShownForAccounts", aanShownForAccounts);
    result.put("isAdbnNotiShown", adbnNotiShown);
    result.put("isNewPackNotiShown", newPackNotiShown);
    return result;
  }

}
