/*
 * Keeps a persisted list of "dateStamp|simSerial" strings marking SIMs seen roaming on a day,
 * saved as module setting "VAADUKA" with version 1.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class VaadukaSettings {

  private static final MuEnvironment env = MuEnvironment.get("VaadukaSettings");
  private JsonArray dayRoamStatus;

  VaadukaSettings(Json json) {
    // A null Json is treated as empty.
    if (json == null) json = new Json();
    dayRoamStatus = json.optNewJsonArray("dayRoamStatus");

  }

  boolean hasDayStatus(String dateStamp, String simSerialNo) {
    String key = dateStamp + "|" + simSerialNo;
    return dayRoamStatus.contains(key);
  }

  void markRoaming(String simSerialNo) {
    String dateStamp = env.date.getDateStampToday();
    // Adds and saves only when today's pair is absent, so repeated calls write once per day per
    // SIM.
    if (!hasDayStatus(dateStamp, simSerialNo)) {
      dayRoamStatus.add(dateStamp + "|" + simSerialNo);
      save();
    }
  }

  void pruneStale() {
    JsonArray array = new JsonArray();
    for (String entry : (Iterable<String>) dayRoamStatus) {
      // entries are "dateStamp|simSerial"
      String key = entry.split("\\|", -1)[1];
      // Entries for SIMs still roaming are re-stamped with today; all others are dropped.
      if (SimManager.getInstance().isRoaming(key)) array.add(env.date.getDateStampToday() + "|" + key);
    }
    dayRoamStatus = array;
    save();
  }

  void save() {
    env.app.saveModuleSetting("VAADUKA", toJson());
  }

  public Json toJson() {
    Json json = new Json();
    json.put("dayRoamStatus", dayRoamStatus);
    json.put("version", 1);
    return json;
  }

  @Override
  public String toString() {
    return "VaadukaSettings{" +
        "dayRoamStatus=" + dayRoamStatus +
        '}';
  }
}
