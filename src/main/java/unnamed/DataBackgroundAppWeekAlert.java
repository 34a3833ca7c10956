/*
 * On each scheduled tick during hour 8, alerts about the app with the largest weekly background
 * data use that has no stored alert yet. It records that app in the settings and notifies through
 * AlertUtils with no SIM.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataBackgroundAppWeekAlert extends BaseAlert {

  final private static MuEnvironment scope = MuEnvironment.get("DataBackgroundAppWeek");

  DataBackgroundAppWeekAlert(String alertId, String groupName) {
    super(scope, alertId, groupName);
  }

  @Override
  void refresh() {
    scope.eventBus.subscribe(this, "Android.ScheduleTask");
  }

  @Override
  void process(Json json) {
    int hour = scope.date.getHour();
    if (hour != 8) return;
    Json alertConfig = scope.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    Json alertJson = scope.ad.alertManager.settings.getAlertJson(alertId);
    if (!isClientEnabled()) return;

    JsonArray ja = scope.ad.dataMeter.getAppUsageForBgAlertWeek();
    Json settings = alertConfig.optNewJson("settings");
    String matchedPackage = null;
    // Despite its name, this value is the floor: bg must exceed it, 700 * 1024 = 716,800 bytes by
    // default, and matchedBytes then rises with each larger match.
    long maxBytes = settings.optLong("minBytes", 700 * 1024);
    long matchedBytes = maxBytes;
    JsonArray alertJa = alertJson.optNewJsonArray("alerts");

    iterloop:
    for (Json obj : (Iterable<Json>) ja) {
      String pkg = obj.optString("pkg", null);
      long bytes = obj.optLong("bg", 0);

      if (scope.ad.alertManager.isAppWhitelisted(pkg)) continue;
      if (bytes > matchedBytes) { // keep the package with the highest background usage not alerted yet
        for (Json alert : (Iterable<Json>) alertJa) {
          // getString needs every stored entry to carry a key.
          if (scope.string.equals(alert.getString("key"), pkg)) {
            continue iterloop;
          }
        }
        matchedBytes = bytes;
        matchedPackage = pkg;
      }
    }

    if (matchedPackage != null) {
      Json j = new Json();
      long alertTs = scope.date.getTime();
      j.put("key", matchedPackage);
      j.put("alertTs", alertTs);
      j.put("pkgName", matchedPackage);
      alertJa.add(j);

      scope.ad.alertManager.settings.saveAlertJson(alertId, alertJson);
      AlertUtils.notifyAlert(this, matchedPackage, null, null, matchedPackage, null, alertTs, null);
    }
  }

  private void onEvent(String eventId, Json json) {
    switch (eventId) {
      case "Android.ScheduleTask":
        process(null);
        break;
    }
  }
}
