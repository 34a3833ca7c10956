/*
 * Alerts when a DATA account's balance falls below a threshold in MB, and dismisses those alerts
 * when the balance rises above it again or the account is removed. getThresholdMb supplies the
 * threshold, and it is part of each entry's key, so each threshold value alerts at most once per
 * account. process also requires the balance to stay above criticalMb from the DATA_CRITICAL
 * config. onEvent chooses between raising and dismissing by comparing the parsed and estimated
 * balances.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataThresholdAlert extends BaseAlert {
	private static final MuEnvironment hub = MuEnvironment.get("DataThreshold");


	DataThresholdAlert(String alertId, String alertCategory) {
		super(hub, alertId, alertCategory);

	}

	@Override
	void refresh() {
    hub.eventBus.subscribe(this, "Vaaduka.AccountUpdated.eventId",
        "Vaaduka.AccountRemoved.eventId");
	}

  @Override
  void process(Json accInfo) {

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    int threshold = getThresholdMb();

    Double bestBalance = accInfo.optDouble("bestBalance", 0d);

    if (!isClientEnabled())
      return;

    // Needs a positive balance below the threshold; with a threshold of 25, a balance of 30 MB
    // returns here.
    if (bestBalance <= 0 || bestBalance.longValue() >= threshold * DataUnit.MB.sizeInBytes)
      return;

    String simSerial = accInfo.optString("simSerial", null);

    String accKey = accInfo.optString("key", null);

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    // The key joins the SIM serial, the account key and the threshold, so lowering the threshold
    // from 25 to 10 allows a fresh alert for the same account.
    String alertKey = simSerial + accKey + threshold;

    for (Json alertInfo : (Iterable<Json>) alertArray) {

      if (hub.string.equals(alertInfo.optString("key", null), alertKey))
        return;
    }

    Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", "DATA_CRITICAL");

    int criticalMb = alertConfigAlert.optNewJson("settings").optInt("criticalMb", 5);

    // Balances at or below criticalMb (default 5) are skipped, and so are thresholds that do not
    // exceed it. With threshold 25 and criticalMb 5, a balance of 10 MB alerts and 3 MB does not.
    if (threshold <= criticalMb || bestBalance.longValue() <= criticalMb * DataUnit.MB.sizeInBytes)
      return;

    Json alertInfo = new Json();

    long now = hub.date.getTime();

    alertInfo.put("key", alertKey);
    alertInfo.put("alertTs", now);
    alertInfo.put("simSerial", simSerial);
    alertInfo.put("accKey", accKey);

    alertArray.add(alertInfo);

    Boolean unHealthy = accInfo.optBoolean("unHealthy", false);

    if (!unHealthy)
      hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, true);

    hub.ad.alertManager.settings.saveAlertJson(alertId, alert);

    AlertUtils.notifyAlert(this, alertKey, simSerial, accKey, null, null, now, null);
  }

  /**
   * The value stored here takes precedence over the config default on every later getThresholdMb
   * call.
   */
  void setThresholdMb(int threshold) {
    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);
    alert.put("thresholdMb", threshold);
    hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
	}

	int getThresholdMb() {
		Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    Json defaultThresholdInfo = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

    // A stored thresholdMb wins when present. Otherwise the config settings are used, and 25 when
    // neither has a value.
    int thresholdMb = alert.has("thresholdMb") ? alert.optInt("thresholdMb", 25)
        : defaultThresholdInfo.optNewJson("settings").optInt("thresholdMb", 25);

    return thresholdMb;
	}

  private void dismissThresholdAlert(Json accInfo, boolean isRemoved) {

    AccountType accountType = (AccountType) accInfo.opt("accountType");

    if (accountType != AccountType.DATA)
      return;

    String simSerial = accInfo.optString("simSerial", null);

    String accKey = accInfo.optString("key", null);

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    boolean needSave = false;

    int threshold = getThresholdMb();

    for (Json keyInfo : (Iterable<Json>) alertArray) {

      if (keyInfo.has("dismissTs"))
        continue;

      // A removal dismisses every undismissed entry for the account, whatever threshold it was
      // raised at. An update dismisses only the entry for the current threshold.
      if (isRemoved && keyInfo.optString("key", null).contains(simSerial + accKey)) {
        keyInfo.put("dismissTs", hub.date.getTime());
        keyInfo.put("dismissType", "account_removed");
      } else if (hub.string.equals(keyInfo.optString("key", null), simSerial + accKey + threshold)) {
        keyInfo.put("dismissTs", hub.date.getTime());

        keyInfo.put("dismissType", accInfo.optString("source", null));
      } else
        continue;

      needSave = true;
    }

    if (needSave) {
      hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
      AlertUtils.dismissAlert(alertId, simSerial);
      boolean unHealthy = accInfo.optBoolean("unHealthy", false);
      // The health flag is reset only for an update that is flagged unhealthy, not for a removal.
      if(!isRemoved && unHealthy)
        hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, false);
    }
	}

  private void onEvent(String eventId, Json eventData) {

    switch (eventId) {

      case "Vaaduka.AccountUpdated.eventId":
        Json accInfo = eventData.optJson("acc");
        AccountType accountType = (AccountType) accInfo.opt("accountType");
        Double balance = accInfo.optDouble("parsedBalance", 0d);
        // isFarzi is true when the parsed balance differs from the estimated one. A positive
        // parsed balance then goes to process, which itself checks bestBalance.
        Boolean isFarzi =
            !balance.equals(accInfo.optDouble("estimatedBalance", 0d));
        if (accountType != AccountType.DATA)
          return;

        if (isFarzi && balance > 0) {
          process(accInfo);
        } else if (balance.longValue() > getThresholdMb() * DataUnit.MB.sizeInBytes) {
          dismissThresholdAlert(accInfo, false);
        }

        break;

      case "Vaaduka.AccountRemoved.eventId":
        accInfo = eventData.optJson("acc");
        dismissThresholdAlert(accInfo, true);
        break;
    }
  }
}
