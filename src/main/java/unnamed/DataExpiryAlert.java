/*
 * Warns before a data account expires, on a scheduled task, and withdraws the warning when the
 * account is updated out of the warning window or removed. process scans every active SIM's active
 * DATA accounts that carry an expiry. For each that passes the checks, it appends an entry, flags
 * the account unhealthy if needed, saves and notifies. dismissExpiryAlert finds the undismissed
 * entry with the same SIM-plus-account key and stamps its dismissal. For an update, it also clears
 * the unhealthy flag.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataExpiryAlert extends BaseAlert {
  private static final MuEnvironment hub = MuEnvironment.get("DataExpiry");

  DataExpiryAlert(String alertId, String alertCategory) {
    super(hub, alertId, alertCategory);
  }

  @Override
  void refresh() {
    hub.eventBus.subscribe(this, "Android.ScheduleTask", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.AccountUpdated.eventId");
  }

  @Override
  void process(Json alertInfo) {


      int hour = hub.date.getHour();

      // Only runs at hours 8 and 18 do anything; other scheduled calls return at once, and the
      // argument is never read.
      if (!(hour == 8 || hour == 18))
        return;

      for (String simSerial : hub.ad.vaaduka.getAllActiveSerials()) {
        for (Json acc : (Iterable<Json>) hub.ad.vaaduka.getActiveAccounts(simSerial)) {

          AccountType accountType = (AccountType) acc.opt("accountType");

          if (accountType != AccountType.DATA)
            continue;

          if (!acc.has("expiry"))
            continue;

          long expiry = acc.optLong("expiry", Long.MIN_VALUE);

          String accKey = acc.optString("key", null);

          String alertKey = simSerial + accKey;

          Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

          int minDaysBefore = alertConfigAlert.optNewJson("settings").optInt("minDaysBefore", 2);

          // The alert JSON is re-read for each account, so an entry saved for an earlier account
          // in this pass is kept when this one saves.
          Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

          // At hour 8 every account inside the window qualifies. At hour 18 only those expiring
          // within the next 86400000 ms, one day, qualify, so an expiry 30 hours away warns at 8
          // but not at 18.
          boolean isExpired = (hour == 8 || expiry < hub.date.getTime() + 86400000L);

          if (!isClientEnabled() || (!hub.date.isWithinDays(expiry, minDaysBefore)) || !isExpired)
            continue;

          // Each run that passes the checks appends a fresh entry with this key and notifies
          // again.
          JsonArray alertArray = alert.optNewJsonArray("alerts");

          Json info = new Json();

          long now = hub.date.getTime();

          info.put("key", alertKey);
          info.put("alertTs", now);
          info.put("simSerial", simSerial);
          info.put("accKey", accKey);

          Boolean unHealthy = acc.optBoolean("unHealthy", false);

          // Only a healthy account is flagged, so the flag is set once per change of state.
          if (!unHealthy)
            hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, true);

          alertArray.add(info);
          hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
          AlertUtils.notifyAlert(this, alertKey, simSerial, accKey, null, null, now, null);
        }
      }
  }

  private void dismissExpiryAlert(Json accInfo, boolean isRemoved) {

    AccountType accountType = (AccountType) accInfo.opt("accountType");

    if (accountType != AccountType.DATA)
      return;

    Double expiry = accInfo.optDouble("expiry", -Double.MAX_VALUE);

    Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

    int minDaysBefore = alertConfigAlert.optNewJson("settings").optInt("minDaysBefore", 2);

    // An update whose expiry is still inside the window keeps the alert, while a removal always
    // goes on to dismiss. With minDaysBefore 2, an account updated to expire tomorrow is left
    // alone, and one renewed to expire in a month is dismissed.
    if (!isRemoved && hub.date.isWithinDays(expiry.longValue(), minDaysBefore))
      return;

    String simSerial = accInfo.optString("simSerial", null);

    String accKey = accInfo.optString("key", null);

    String alertKey = simSerial + accKey;

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    boolean needSave = false;

    for (Json keyInfo : (Iterable<Json>) alertArray) {

      if (!hub.string.equals(keyInfo.optString("key", null), alertKey))
        continue;

      if (keyInfo.has("dismissTs"))
        continue;

      keyInfo.put("dismissTs", hub.date.getTime());

      // A removal records account_removed; an update records the account's source.
      keyInfo.put("dismissType", isRemoved ? "account_removed" : accInfo.optString("source", null));
      needSave = true;
    }

    if (needSave) {
      hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
      AlertUtils.dismissAlert(alertId, simSerial);

      boolean unHealthy = accInfo.optBoolean("unHealthy", false);
      // A removed account's health flag is left alone; only an updated one that is flagged
      // unhealthy is reset.
      if (!isRemoved && unHealthy)
        hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, false);
    }
  }

  private void onEvent(String eventId, Json eventData) {

    switch (eventId) {

      case "Android.ScheduleTask":
        process(null);
        break;

      case "Vaaduka.AccountUpdated.eventId":
        Json accInfo = eventData.optJson("acc");
        dismissExpiryAlert(accInfo, false);
        break;

      case "Vaaduka.AccountRemoved.eventId":
        accInfo = eventData.optJson("acc");
        dismissExpiryAlert(accInfo, true);
        break;
    }
  }
}
