/*
 * Watches mobile-data connection events for a valid SIM and raises one alert when that SIM's data
 * accounts look used up. It clears that alert when a data account is added or topped up. process
 * checks the connection type, the SIM, a change of serial and a daily cap, then scans the SIM's
 * DATA accounts. A new alert is appended to the alert JSON stored under alertId, the day counter
 * is bumped, and both are saved before AlertUtils is notified. dismissAlert stamps matching open
 * alerts with dismissTs, so hasActiveAlert and later dismissals skip them.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataStartAlert extends BaseAlert {
  DataStartAlert(final String alertId, final String alertName) {
    super(module, alertId, alertName);
  }

  @Override
  void refresh() {
    // Subscribes to account-creation, account-update and internet events; onEvent routes each of
    // these IDs.
    module.eventBus.subscribe(this, "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId",
        "Doorsanchar.Internet.EventId");
  }

  @Override
  void process(Json event) {
    ConnectionType type = (ConnectionType) event.opt("netType");
    String simSerial = event.optString("serial", null);
    String oldSerial = event.optString("lastSerial", null);

    // Only mobile connections count; any other type, including a missing netType read as null,
    // ends here.
    if (type != ConnectionType.MOBILE) {
      return;
    }

    if(!module.ad.vaaduka.isValidVaadukaSim(simSerial)){
      return;
    }
    // An unchanged serial ends here; an alert needs the serial to differ from lastSerial.
    if (module.string.equals(simSerial, oldSerial)) {
      return;

    }

    Json alertConfig = module.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);

    // dayCount maps a date stamp to the number of alerts sent that day; a missing entry for today
    // counts as zero.
    Json dayCount = alerts.optNewJson("dayCount");
    int count = dayCount.optInt(module.date.getDateStampToday(), 0);

    Json settings = alertConfig.optNewJson("settings");

    // Stops once today's count reaches maxDayCount, three by default, so a fourth alert on one day
    // is suppressed.
    if (!isClientEnabled() || count >= settings.optInt("maxDayCount", 3)) {
      return;
    }

    boolean shouldSave = false;
    String accKey = null;

    int finishedAlertDay = settings.optInt("mxDataFinishedDay", 2);

    // Any active DATA account that is unlimited, or holds more than five times
    // DataUnit.MB.sizeInBytes, returns at once and abandons the whole event, even if an earlier
    // account set shouldSave. Each active low-balance account overwrites accKey, so the last one
    // wins.
    for (Json acc : (Iterable<Json>) module.ad.vaaduka.getAccounts(simSerial)) {
      if (acc.opt("accountType") != AccountType.DATA) {
        continue;
      }

      if (acc.optBoolean("isActive", false)) {
        Double balance = acc.optDouble("bestBalance", 0.0);
        JsonArray subTypes = acc.optNewJsonArray("subtypes");
        long balanceInLong = balance.longValue();
        if (subTypes.contains("unlimited") || balanceInLong > DataUnit.MB.sizeInBytes * 5) {
          return;
        }
        accKey = acc.optString("key", null);
        shouldSave = true;
      } else {
        long expiry = acc.optLong("expiry", 0L);
        long refreshTime = acc.optLong("refreshTs", 0L);

        // Groups as (expired and expiry within finishedAlertDay days) or refreshTs within those
        // days, so a recent refresh alone qualifies an inactive account.
        if (expiry < module.date.getTime() &&
            module.date.isWithinDays(expiry, finishedAlertDay) ||
            module.date.isWithinDays(refreshTime, finishedAlertDay)) {
          shouldSave = true;
        }
      }
    }

    if (!shouldSave) {
      return;
    }
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    final Json newAlert = new Json();
    final long ts = module.date.getTime();
    newAlert.put("key", simSerial);
    newAlert.put("simSerial", simSerial);
    newAlert.put("alertTs", ts);
    newAlert.put("accKey", accKey);
    allAlerts.add(newAlert);

    // With only today's entry, {today:1} becomes {today:2}. Once the map holds two dates it is
    // replaced by a fresh map holding only today's count plus one.
    dayCount = dayCount.size() > 1 ? new Json() : dayCount;
    dayCount.put(module.date.getDateStampToday(), count + 1);
    alerts.put("dayCount", dayCount);

    // The alert is stored before the notification goes out.
    module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
    AlertUtils.notifyAlert(this, simSerial, simSerial, accKey, null, null, ts, null);

  }

  private static final MuEnvironment module = MuEnvironment.get("StartNetCritical");

  /**
   * Matches on key plus accKey as one string, so a null accKey becomes the text "null" on both
   * sides. For example, serial "A" with a null accKey gives "Anull" and matches a stored alert
   * with key "A" and no accKey. Dismissed alerts never count.
   */
  boolean hasActiveAlert(String simSerial, String accKey) {
    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");

    for (Json alert : (Iterable<Json>) allAlerts) {
      String mySerial = alert.optString("key", null);
      String myAccKey = alert.optString("accKey", null);
      String alertKey = mySerial + myAccKey;

      if (!module.string.equals(alertKey, simSerial + accKey) || alert.has("dismissTs")) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * Dismisses every open alert whose key equals the account's simSerial and records new_account or
   * the account's source as the dismissal type. Nothing is saved or reported when none match.
   */
  private void dismissAlert(Json acc, boolean newAccount) {
    String simSerial = acc.optString("simSerial", null);

    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    boolean needSave = false;

    for (Json alert : (Iterable<Json>) allAlerts) {
      if (!module.string.equals(alert.optString("key", null), simSerial) || alert.has("dismissTs")) {
        continue;
      }
      alert.put("dismissTs", module.date.getTime());
      alert.put("dismissType", newAccount ? "new_account" : acc.optString("source", null));
      needSave = true;
    }

    if (!needSave) {
      return;
    }

    module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
    AlertUtils.dismissAlert(alertId, simSerial);
  }

  private void onEvent(String eventId, Json event) {
    switch (eventId) {
      case "Doorsanchar.Internet.EventId":
        process(event);
        break;
      case "Vaaduka.AccountNew.eventId":
        Json accEvent = event.optJson("acc");
        if (accEvent.opt("accountType") != AccountType.DATA) {
          return;
        }
        dismissAlert(accEvent, true);
        break;
      case "Vaaduka.AccountUpdated.eventId":
        accEvent = event.optJson("acc");
        if (accEvent.opt("accountType") != AccountType.DATA) {
          return;
        }
        // An update dismisses only when the best balance is above five times
        // DataUnit.MB.sizeInBytes, the same limit process uses to skip alerting.
        Double bestBalance = accEvent.optDouble("bestBalance", 0.0);
        if (bestBalance.longValue() > DataUnit.MB.sizeInBytes * 5) {
          dismissAlert(accEvent, false);
        }
        break;
      default:
        module.log.error("farzi event eventId:{}, and event:{}", eventId, event);
    }
  }
}
