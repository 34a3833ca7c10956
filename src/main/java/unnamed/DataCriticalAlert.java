/*
 * Raises an alert when a live data balance for a SIM account drops below a critical size, and
 * clears it when the account is topped up or a new data account appears. Live data events feed
 * process, which is skipped while the START_NET_CRITICAL alert is active for the same account.
 * Account events call dismissForAccount. Alerts are keyed by simSerial joined to accKey and are
 * capped per day.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataCriticalAlert extends BaseAlert {

  final private static MuEnvironment scope = MuEnvironment.get("DataCritical");

  DataCriticalAlert(String alertId, String groupName) {
    super(scope, alertId, groupName);
  }

  @Override
  void refresh() {
    scope.eventBus.subscribe(this, "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "DataMeter.LiveData.EventId");
  }

  @Override
  void process(Json json) {
    Json alertConfig = scope.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    Json alertJson = scope.ad.alertManager.settings.getAlertJson(alertId);
    Json settings = alertConfig.optNewJson("settings");
    Json JDayCount = alertJson.optNewJson("dayCount");
    int dayCount = JDayCount.optInt(scope.date.getDateStampToday(), 0);
    // maxDayCount defaults to 3 and criticalMb to 5.
    if (!isClientEnabled() || dayCount >= settings.optInt("maxDayCount", 3)) return;

    int criticalMb = settings.optInt("criticalMb", 5);

    Double balance = json.optDouble("bal", -Double.MAX_VALUE);
    boolean live = json.optBoolean("live", false);
    String simSerial = json.optString("simSerial", null);
    String accKey = json.optString("accKey", null);
    // The key is a plain concatenation, so serial S1 and account A2 give S1A2; dismissForAccount
    // builds the same form.
    String key = simSerial + accKey;

    if (((DataStartAlert) scope.ad.alertManager.getAlert("START_NET_CRITICAL")).hasActiveAlert(simSerial, accKey)) {
      return;
    }

    // A missing bal reads as -Double.MAX_VALUE and fails the positive check. The threshold is
    // criticalMb times DataUnit.MB.sizeInBytes, compared against the balance truncated to a long.
    if (live && balance > 0 && balance.longValue() < (criticalMb * DataUnit.MB.sizeInBytes)) {
      JsonArray ja = alertJson.optNewJsonArray("alerts");
      // Any stored entry with this key, even a dismissed one, blocks a new alert.
      for (Json j : (Iterable<Json>) ja) {
        if (scope.string.equals(j.optString("key", null), key)) {
          return;
        }
      }
      Json j = new Json();
      long alertTs = scope.date.getTime();
      j.put("key", key);
      j.put("alertTs", alertTs);
      j.put("simSerial", simSerial);
      j.put("accKey", accKey);
      ja.add(j);

      dayCount++;
      // Keeps today plus at most one earlier date, as in the other daily-capped alerts.
      if (JDayCount.size() > 1) {
        JDayCount = new Json();
        alertJson.put("dayCount", JDayCount);
      }
      JDayCount.put(scope.date.getDateStampToday(), dayCount);
      scope.ad.alertManager.settings.saveAlertJson(alertId, alertJson);
      AlertUtils.notifyAlert(this, key, simSerial, accKey, null, null, alertTs, null);
    }
  }

  /**
   * For a new account, every undismissed entry whose key contains the SIM serial is closed with
   * type new_account. Otherwise only the entry with that exact key is closed, typed with the
   * account's source. Saves and sends the dismissal only if something changed.
   */
  private void dismissForAccount(Json acc, boolean newAccount) {
    String simSerial = acc.optString("simSerial", null);
    String key = simSerial + acc.optString("key", null);
    Json alertJson = scope.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray ja = alertJson.optNewJsonArray("alerts");
    boolean dismissed = false;
    for (Json j : (Iterable<Json>) ja) {
      if (j.has("dismissTs")) continue;
      if (newAccount && j.optString("key", null).contains(simSerial)) {
        j.put("dismissTs", scope.date.getTime());
        j.put("dismissType", "new_account");
        dismissed = true;
      } else if (scope.string.equals(j.optString("key", null), key)) {
        j.put("dismissTs", scope.date.getTime());
        j.put("dismissType", acc.optString("source", null));
        dismissed = true;
      }
    }

    if (dismissed) {
      scope.ad.alertManager.settings.saveAlertJson(alertId, alertJson);
      AlertUtils.dismissAlert(alertId, simSerial);
    }
  }

  private void onEvent(final String eventId, Json json) {
    switch (eventId) {
      case "Vaaduka.AccountNew.eventId": {
        Json acc = json.optJson("acc");
        // Identity check: only an accountType holding the AccountType.DATA constant goes on.
        if (acc.opt("accountType") != AccountType.DATA) return;
        dismissForAccount(acc, true);
        break;
      }
      case "Vaaduka.AccountUpdated.eventId": {
        Json acc = json.optJson("acc");
        if (acc.opt("accountType") != AccountType.DATA) return;
        Json alertConfig = scope.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
        Json settings = alertConfig.optNewJson("settings");
        int criticalMb = settings.optInt("criticalMb", 5);
        double bestBalance = acc.optDouble("bestBalance", 0d);
        // Dismisses only once the truncated bestBalance exceeds the critical size; a missing
        // bestBalance counts as 0 and never does.
        if (Double.valueOf(bestBalance).longValue() > criticalMb * DataUnit.MB.sizeInBytes) {
          dismissForAccount(acc, false);
        }
        break;
      }
      case "DataMeter.LiveData.EventId": {
        String simSerial = json.optString("simSerial", null);
        // Live data for a SIM that isValidVaadukaSim rejects is ignored.
        if (!scope.ad.vaaduka.isValidVaadukaSim(simSerial)) return;
        process(json);
        break;
      }
      default:
        scope.log.error("farzi event eventId:{}, and event:{}", eventId, json);
    }
  }
}
