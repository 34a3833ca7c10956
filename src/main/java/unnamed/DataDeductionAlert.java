/*
 * Raises an alert when a usage event reports a data deduction from the main balance, and dismisses
 * those alerts when a data account appears for the same SIM. Usage events reach process. It
 * filters by account type, service type, a minimum amount and a per-day cap. It then rejects
 * repeats by key and by an unchanged balance before it records the entry, bumps today's count,
 * saves and notifies. Entries and day counts live in the alert JSON from the alert manager's
 * settings, read fresh and saved back on each call.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataDeductionAlert extends BaseAlert {
  private static final MuEnvironment hub = MuEnvironment.get("DataDeductionMain");

  DataDeductionAlert(String alertId, String category) {
    super(hub, alertId, category);
  }

  @Override
  void refresh() {
    // Both usage events route to process. An updated record for an event that already alerted is
    // therefore stopped by the key check rather than alerted twice.
    hub.eventBus.subscribe(this, "Vaaduka.UsageNew.eventId", "Vaaduka.UsageUpdated.eventId",
        "Vaaduka.AccountNew.eventId");
  }

  @Override
  void process(Json usageInfo) {

    double deductedBalance = usageInfo.optDouble("value", 0.0);

    ServiceType service = (ServiceType) usageInfo.opt("subType");

    AccountType accountType = (AccountType) usageInfo.opt("accType");

    Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    Json settings = alertConfigAlert.optNewJson("settings");

    int minDeductionLimit = settings.optInt("minDeductionPaise", 50);

    Json dayCountAlertJson = alert.optNewJson("dayCount");

    int todayCount = dayCountAlertJson.optInt(hub.date.getDateStampToday(), 0);

    // All five conditions must pass. For example, with the defaults, a main-balance data usage of
    // 40 is below minDeductionPaise 50 and returns here. So does any event on a day whose stored
    // count is already 3.
    if (accountType != AccountType.MAIN || service != ServiceType.DATA
        || deductedBalance < minDeductionLimit || !isClientEnabled()
        || todayCount >= settings.optInt("maxDayCount", 3)) {
      return;
    }

    String simSerial = usageInfo.optString("serial", null);

    long eventTs = usageInfo.optLong("eventTs", Long.MIN_VALUE);

    // The SIM serial joined with the event timestamp means each usage event can alert at most
    // once.
    String alertKey = simSerial + eventTs;

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    for (Json alertInfo : (Iterable<Json>) alertArray) {

      if (hub.string.equals(alertInfo.optString("key", null), alertKey))
        return;
    }

    Json prevUsage = hub.ad.vaaduka.getLastVaadukaEntry(simSerial, eventTs);

    // skip when the previous main-balance entry shows the same balance
    if (prevUsage != null && prevUsage.opt("accType") == AccountType.MAIN
        && prevUsage.optDouble("bal", 0) == usageInfo.optDouble("bal", 0))
      return;

    Json alertInfo = new Json();

    long now = hub.date.getTime();

    alertInfo.put("key", alertKey);
    alertInfo.put("alertTs", now);
    alertInfo.put("simSerial", simSerial);

    alertArray.add(alertInfo);

    // With two or more dated counts stored, the map starts over. After the put it holds today's
    // count plus at most one older date, so {d1:2, d2:1} becomes {today:1}.
    dayCountAlertJson = dayCountAlertJson.size() > 1 ? new Json() : dayCountAlertJson;

    dayCountAlertJson.put(hub.date.getDateStampToday(), todayCount + 1);

    alert.put("dayCount", dayCountAlertJson);

    hub.ad.alertManager.settings.saveAlertJson(alertId, alert);

    AlertUtils.notifyAlert(this, alertKey, simSerial, null, null, deductedBalance, now, null);
  }

  /**
   * Only a new DATA account dismisses. Every undismissed entry whose key contains its SIM serial
   * gets a dismiss time and the account's source. Entries that are already dismissed keep their
   * first dismiss time.
   */
  private void dismissAccountAlerts(Json accInfo) {

    AccountType accountType = (AccountType) accInfo.opt("accountType");

    if (accountType != AccountType.DATA)
      return;

    String simSerial = accInfo.optString("simSerial", null);

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    boolean needSave = false;

    for (Json keyInfo : (Iterable<Json>) alertArray) {

      String key = keyInfo.optString("key", null);

      if (!key.contains(simSerial))
        continue;

      if (keyInfo.has("dismissTs"))
        continue;

      keyInfo.put("dismissTs", hub.date.getTime());

      keyInfo.put("dismissType", accInfo.optString("source", null));
      needSave = true;
    }

    // The save and the dismiss call happen once, and only when at least one entry changed.
    if (needSave) {
      hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
      AlertUtils.dismissAlert(alertId, simSerial);
    }
  }

  private void onEvent(String eventId, Json eventData) {

    switch (eventId) {

      case "Vaaduka.UsageNew.eventId":
        Json usage = eventData.optJson("usage");
        process(usage);
        break;

      case "Vaaduka.UsageUpdated.eventId":
        usage = eventData.optJson("usage");
        process(usage);
        break;

      case "Vaaduka.AccountNew.eventId":
        usage = eventData.optJson("acc");
        dismissAccountAlerts(usage);
        break;
    }
  }

}
