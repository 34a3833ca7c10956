/*
 * Alerts when a SIM has run out of data with no active DATA account left. The alert is dismissed
 * when data returns, a DATA account is added, or the connection shows the SIM is no longer the
 * active mobile link. onEvent sorts account and internet events: used-up balances lead to process,
 * while positive balances and new DATA accounts lead to dismissAlerts. Entries are keyed by the
 * SIM serial alone, so each SIM has one alert identity and dismissal matches that key exactly.
 * Entries and day counts are kept in the alert JSON and saved on each change.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataFinishedAlert extends BaseAlert {
  private static final MuEnvironment hub = MuEnvironment.get("DataFinished");

  DataFinishedAlert(String alertId, String category) {
    super(hub, alertId, category);
  }

  @Override
  void refresh() {
    hub.eventBus.subscribe(this, "Vaaduka.AccountNew.eventId", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.AccountUpdated.eventId", "Doorsanchar.Internet.EventId");
  }

  @Override
  void process(Json accInfo) {

    Json alertJson = hub.ad.alertManager.settings.getAlertJson(alertId);

    String accKey = accInfo.optString("key", null);

    String simSerial = accInfo.optString("simSerial", null);

    // If the SIM still has any active DATA account the alert is skipped, so it fires only once all
    // of them are gone.
    int mainAlertCount = hub.ad.alertManager.countAccountsOfType(simSerial, AccountType.DATA);

    Json todayAlertCountJson = alertJson.optNewJson("dayCount");

    int todayAlertCount = todayAlertCountJson.optInt(hub.date.getDateStampToday(), 0);

    Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

    Json settings = alertConfigAlert.optNewJson("settings");

    // Also stops once today's date stamp already counts maxDayCount alerts, 3 by default.
    if (!isClientEnabled() || mainAlertCount > 0
        || todayAlertCount >= settings.optInt("maxDayCount", 3))
      return;

    JsonArray alertArray = alertJson.optNewJsonArray("alerts");

    Json alertInfo = new Json();

    long now = hub.date.getTime();

    alertInfo.put("key", simSerial);
    alertInfo.put("alertTs", now);
    alertInfo.put("simSerial", simSerial);

    alertArray.add(alertInfo);

    // With two or more dates stored the map starts over before today's count is written, keeping
    // at most one older day beside today.
    todayAlertCountJson = todayAlertCountJson.size() > 1 ? new Json() : todayAlertCountJson;

    todayAlertCountJson.put(hub.date.getDateStampToday(), todayAlertCount + 1);
    alertJson.put("dayCount", todayAlertCountJson);

    hub.ad.alertManager.settings.saveAlertJson(alertId, alertJson);

    AlertUtils.notifyAlert(this, simSerial, simSerial, accKey, null, null, now, null);

  }

  private void dismissAlerts(String simSerial, String dismissType) {

    Json alertJson = hub.ad.alertManager.settings.getAlertJson(alertId);

    boolean needSave = false;

    JsonArray alertArray = alertJson.optNewJsonArray("alerts");

    for (Json keyInfo : (Iterable<Json>) alertArray) {


      String key = keyInfo.getString("key");

      if (!hub.string.equals(key, simSerial))
        continue;

      // Entries that are already dismissed keep their first dismiss time and type.
      if (keyInfo.has("dismissTs"))
        continue;

      keyInfo.put("dismissTs", hub.date.getTime());
      keyInfo.put("dismissType", dismissType);
      needSave = true;
    }

    if (needSave) {
      hub.ad.alertManager.settings.saveAlertJson(alertId, alertJson);
      AlertUtils.dismissAlert(alertId, simSerial);
    }

  }

  private void onEvent(String eventId, Json eventData) {

    Json accInfo;
    switch (eventId) {
      case "Vaaduka.AccountNew.eventId":
        accInfo = eventData.optJson("acc");

        AccountType accType = (AccountType) accInfo.opt("accountType");
        if (accType != AccountType.DATA)
          break;

        String simSerial = accInfo.optString("simSerial", null);
        String source = accInfo.optString("source", null);

        dismissAlerts(simSerial, source);
        break;
      case "Vaaduka.AccountUpdated.eventId":
        accInfo = eventData.optJson("acc");
        double bestBalance = accInfo.optDouble("bestBalance", -Double.MAX_VALUE);
        double parsedBalance = accInfo.optDouble("parsedBalance", -Double.MAX_VALUE);
        double estimatedBalance = accInfo.optDouble("estimatedBalance", -Double.MAX_VALUE);
        simSerial = accInfo.optString("simSerial", null);
        accType = (AccountType) accInfo.opt("accountType");

        if (accType != AccountType.DATA)
          break;


        // A positive bestBalance dismisses. Otherwise an alert is raised only when an estimated
        // balance exists and is zero or below while the parsed balance is still positive. For
        // example, bestBalance 0, estimatedBalance -2 and parsedBalance 50 reaches process. A
        // missing estimatedBalance keeps the sentinel and does nothing.
        if (bestBalance > 0) {
          source = accInfo.optString("source", null);
          dismissAlerts(simSerial, source);
        } else if (estimatedBalance != -Double.MAX_VALUE && estimatedBalance <= 0) {
          if (parsedBalance > 0)
            process(accInfo);
        }

        break;

      case "Vaaduka.AccountRemoved.eventId":
        accInfo = eventData.optJson("acc");
        bestBalance = accInfo.optDouble("bestBalance", -Double.MAX_VALUE);
        parsedBalance = accInfo.optDouble("parsedBalance", -Double.MAX_VALUE);
        estimatedBalance = accInfo.optDouble("estimatedBalance", -Double.MAX_VALUE);
        simSerial = accInfo.optString("simSerial", null);
        accType = (AccountType) accInfo.opt("accountType");

        // Removing a DATA account whose best balance is used up but whose parsed balance is
        // positive raises the alert. It still fires only if no other DATA account is active.
        if (accType == AccountType.DATA && bestBalance <= 0 && parsedBalance > 0)
          process(accInfo);
        // no break: continues into the internet event handling below

      case "Doorsanchar.Internet.EventId":
        String serial = eventData.optString("serial", null);
        ConnectionType connType = (ConnectionType) eventData.opt("netType");
        String lastSerial = eventData.optString("lastSerial", null);
        // The last SIM's alert is dismissed as net_off when that SIM is valid and the connection
        // is no longer mobile or has moved to another serial. For a removal event these fields are
        // read from the same event data.
        if (hub.ad.vaaduka.isValidVaadukaSim(lastSerial) && (connType != ConnectionType.MOBILE
            || hub.string.notEquals(serial, lastSerial)))
          dismissAlerts(lastSerial, "net_off");
        break;
    }
  }
}
