/*
 * Raises an alert after an outgoing call charged above a configured per-second rate, and clears it
 * when a RATE account is added for that SIM. Usage events reach process through onEvent. They must
 * pass checks on call type, app install age, call length, rate and roaming before an alert is
 * appended and saved under alertId. dismissAlert marks a serial's open alerts and reports the
 * dismissal.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class HighRateCallAlert extends BaseAlert {

  HighRateCallAlert(final String alertId, final String alertName) {
    super(module, alertId, alertName);
  }

  @Override
  void process(Json event) {
    final ServiceType subType = (ServiceType) event.opt("subType");
    // Only outgoing calls pass; getBoolean requires the incoming flag to be present.
    if (subType != ServiceType.CALL || event.getBoolean("incoming") == true || !isClientEnabled()) {
      return;
    }

    long appInstallTime = module.android.getAppInstallTime();
    // Skips calls made within one day of app install, as judged by module.date.isWithinDays.
    if (module.date.isWithinDays(appInstallTime, 1)) {
      return;
    }

    final Json alertConfig = module.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    final String serial = event.getString("serial");

    double rate = event.optDouble("rateVal", -Double.MAX_VALUE);
    RatePulse ratePulse = (RatePulse) event.opt("ratePulse");
    // Without a ratePulse the per-second rate stays 0, which does not exceed a non-negative
    // maxRatePerSec, so such calls do not alert.
    double ratePerSec = 0;
    if (ratePulse != null) {
      ratePerSec = ratePulse.toDoublePulse(rate);
    }

    long duration = event.getLong("durBest"); // In Seconds

    Json settings = alertConfig.optJson("settings");

    // Both limits are strict. A call lasting exactly minCallSecs, or charged exactly
    // maxRatePerSec, is ignored. With minCallSecs 60, a 61-second call passes.
    if (duration <= settings.getLong("minCallSecs") ||
        ratePerSec <= settings.getDouble("maxRatePerSec")) {
      return;
    }

    if (module.ad.vaaduka.isSimRoaming(serial)) {
      return;
    }

    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    // Any stored alert from the last seven days, for any SIM and dismissed or not, blocks a new
    // one.
    for (Json alert : (Iterable<Json>) allAlerts) {
      if (module.date.isWithinDays(alert.getLong("alertTs"), 7)) {
        return;
      }
    }

    final Json newAlert = new Json();
    final long ts = module.date.getTime();
    newAlert.put("key", serial);
    newAlert.put("alertTs", ts);
    newAlert.put("ratePerSec", ratePerSec);
    newAlert.put("simSerial", serial);
    allAlerts.add(newAlert);

    module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
    AlertUtils.notifyAlert(this, serial, serial, null, null, null, ts, ratePerSec);
  }

  @Override
  void refresh() {
    module.eventBus.subscribe(this, "Vaaduka.UsageProcessingFinished.eventId",
        "Vaaduka.AccountNew.eventId");
  }

  private void dismissAlert(String serial) {
    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    boolean needSave = false;

    for (Json alert : (Iterable<Json>) allAlerts) {
      if (!module.string.equals(alert.getString("key"), serial) || alert.has("dismissTs")) {
        continue;
      }
      alert.put("dismissTs", module.date.getTime());
      alert.put("dismissType", "newRatePack");
      needSave = true;
    }
    if (needSave) {
      module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
      AlertUtils.dismissAlert(alertId, serial);
    }
  }

  private static final MuEnvironment module = MuEnvironment.get("HighRateJit");

  private void onEvent(String eventId, Json event) {
    switch (eventId) {
      // Only the nested usage object goes to process. A new RATE account dismisses that SIM's open
      // alerts.
      case "Vaaduka.UsageProcessingFinished.eventId":
        Json usageEvent = event.optJson("usage");
        process(usageEvent);
        break;

      case "Vaaduka.AccountNew.eventId":
        Json accEvent = event.optJson("acc");
        if (accEvent.opt("accountType") != AccountType.RATE) {
          return;
        }
        dismissAlert(accEvent.getString("simSerial"));
        break;
    }

  }
}
