/*
 * At hours 8 and 18, alerts on each active account of a prepaid SIM, other than DATA and MAIN,
 * whose expiry is close, and marks the account unhealthy. Alerts are keyed by serial plus account
 * key, so each pack has its own entry. dismissExpiry clears a pack's open alerts when the account
 * is removed, or when an update moves its expiry out of the warning window. On an update it also
 * restores the healthy flag.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final class PackExpiryAlert extends BaseAlert {

  PackExpiryAlert(final String alertId, final String alertName) {
    super(module, alertId, alertName);
  }

  @Override
  void refresh() {
    module.eventBus.subscribe(this, "Android.ScheduleTask", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.AccountUpdated.eventId");
  }


  @Override
  void process(Json event) {
    int hour = module.date.getHour();
    // Two checks a day; a scheduled task at any other hour is ignored.
    if (hour != 8 && hour != 18) {
      return;
    }

    for (final String simSerial : (List<String>) module.ad.vaaduka.getAllActiveSerials()) {
      if (!module.ad.vaaduka.isPrepaid(simSerial)) {
        continue;
      }

      for (final Json acc : (Iterable<Json>) module.ad.vaaduka.getActiveAccounts(simSerial)) {
        final AccountType type = (AccountType) acc.opt("accountType");

        // Accounts with no expiry field are skipped, along with DATA and MAIN accounts.
        if (type == AccountType.DATA || type == AccountType.MAIN || !acc.has("expiry")) {
          continue;
        }

        long expiry = acc.optLong("expiry", Long.MIN_VALUE);
        String key = acc.optString("key", null);
        // Serial "S1" and key "K2" give uniqueKey "S1K2", the same key dismissExpiry later
        // matches.
        String uniqueKey = simSerial + key;

        Json alertConfig = module.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
        Json settings = alertConfig.optNewJson("settings");

        int minDaysBeforeExpiry = settings.optInt("minDaysBefore", 1);

        if (!isClientEnabled()) {
          continue;
        }
        // minDaysBefore defaults to 1; an account whose expiry falls outside that window, as
        // judged by isWithinDays, is skipped.
        if (!module.date.isWithinDays(expiry, minDaysBeforeExpiry)) {
          continue;
        }

        // No daily count or earlier alert is checked before appending, and each qualifying account
        // saves its own alert.
        Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
        JsonArray allAlerts = alerts.optNewJsonArray("alerts");
        final Json newAlert = new Json();
        final long ts = module.date.getTime();
        newAlert.put("key", uniqueKey);
        newAlert.put("alertTs", ts);
        newAlert.put("simSerial", simSerial);
        newAlert.put("accKey", key);
        allAlerts.add(newAlert);

        if (!acc.optBoolean("unHealthy", false)) {
          module.ad.vaaduka.setAccountUnHealthy(simSerial, key, true);
        }

        module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
        AlertUtils.notifyAlert(this, uniqueKey, simSerial, key, null, null, ts, null);
      }
    }

  }

  private static final MuEnvironment module = MuEnvironment.get("PackExpiry");

  private void dismissExpiry(Json event, boolean isRemove) {
    AccountType type = (AccountType) event.opt("accountType");

    if (type == AccountType.DATA || type == AccountType.MAIN) {
      return;
    }
    // Expiry is read as a double and cut to a long for the window check.
    Double expiry = event.optDouble("expiry", -Double.MAX_VALUE);
    Json alertConfig = module.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    Json settings = alertConfig.optNewJson("settings");

    int minDaysBeforeExpiry = settings.optInt("minDaysBefore", 1);

    // An update that is still inside the warning window keeps the alert; a removal always goes on
    // to dismiss.
    if (!isRemove && module.date.isWithinDays(expiry.longValue(), minDaysBeforeExpiry)) {
      return;
    }

    String simSerial = event.optString("simSerial", null);
    String key = event.optString("key", null);
    String uniqueKey = simSerial + key;

    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    boolean needSave = false;

    for (Json alert : (Iterable<Json>) allAlerts) {
      if (!module.string.equals(alert.optString("key", null), uniqueKey) || alert.has("dismissTs")) {
        continue;
      }
      alert.put("dismissTs", module.date.getTime());
      alert.put("dismissType", isRemove ? "account_removed" : event.optString("source", null));
      needSave = true;
    }

    if (needSave) {
      module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
      AlertUtils.dismissAlert(alertId, simSerial);

      // A removed account's unhealthy flag is left alone; only an update outside the window clears
      // it.
      if (!isRemove && event.optBoolean("unHealthy", false)) {
        module.ad.vaaduka.setAccountUnHealthy(simSerial, key, false);
      }
    }

  }

  private void onEvent(String eventId, Json event) {
    switch (eventId) {
      case "Android.ScheduleTask":
        process((Json) null);
        break;

      case "Vaaduka.AccountRemoved.eventId":
        Json accRemoveEvent = event.optJson("acc");
        dismissExpiry(accRemoveEvent, true);
        break;

      case "Vaaduka.AccountUpdated.eventId":
        Json accUpdEvent = event.optJson("acc");
        dismissExpiry(accUpdEvent, false);
        break;
    }
  }
}
