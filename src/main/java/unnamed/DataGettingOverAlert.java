/*
 * Warns in the hour-8 scheduled run when a SIM's only DATA account holds less data than the SIM's
 * average daily usage. process checks each active SIM with exactly one DATA account against
 * recency, expiry and age windows from the alert config, and takes the average from
 * averageDailyUsage. On a hit it records the average in the entry, bumps today's count, flags the
 * account unhealthy, saves and notifies. dismissGettingOverAlert runs on account updates, removals
 * and additions. It withdraws the SIM's entries once the balance is back above the stored average,
 * or when the SIM no longer has exactly one DATA account.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataGettingOverAlert extends BaseAlert {
	private static final MuEnvironment hub = MuEnvironment.get("DataGettingOver");


	DataGettingOverAlert(String alertId, String alertCategory) {
		super(hub, alertId, alertCategory);

	}

	@Override
	void refresh() {
		hub.eventBus.subscribe(this, "Android.ScheduleTask",
				"Vaaduka.AccountNew.eventId",
				"Vaaduka.AccountUpdated.eventId",
        "Vaaduka.AccountRemoved.eventId");
	}

	@Override
	void process(Json alertInfo) {

    int hour = hub.date.getHour();

    if (!(hour == 8))
      return;

    for (String simSerial : hub.ad.vaaduka.getAllActiveSerials()) {

      // Only SIMs with exactly one active DATA account are considered.
      if (hub.ad.alertManager.countAccountsOfType(simSerial, AccountType.DATA) != 1)
        continue;

      for (Json acc : (Iterable<Json>) hub.ad.vaaduka.getActiveAccounts(simSerial)) {

        AccountType accType = (AccountType) acc.opt("accountType");

        if (accType != AccountType.DATA)
          continue;

        String accKey = acc.optString("key", null);

        Double expiry = acc.optDouble("expiry", -Double.MAX_VALUE);

        // An account whose key contains "unlimited", or one without an expiry, ends the scan of
        // this SIM's accounts.
        if (accKey.contains("unlimited") || expiry < 0)
          break;

        long createTs = acc.optLong("createTs", Long.MIN_VALUE);

        long lastParseTs = acc.optLong("lastParseTs", Long.MIN_VALUE);

        Double availableData = acc.optDouble("bestBalance", 0d);

        Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

        Json alertConfigAlert = hub.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);

        Json settings = alertConfigAlert.optNewJson("settings");

        Json todayAlertCountJson = alert.optNewJson("dayCount");

        int todayAlertCount = todayAlertCountJson.optInt(hub.date.getDateStampToday(), 0);

        // Reaching maxDayCount ends the whole run, not just this SIM.
        if (!isClientEnabled() || todayAlertCount >= settings.optInt("maxDayCount", 3))
          return;

        int minExpiryDays = settings.optInt("minExpiryDays", 1);

        int maxPullDays = settings.optInt("maxPullDays", 3);

        int minCreateDays = settings.optInt("minCreateDays", 3);

        // This is -1 when there are too few completed days of usage, which the 25 MB floor below
        // then rejects.
        long greaterThanDailyData = averageDailyUsage(simSerial, minCreateDays);

        long currentDate = hub.date.getBeginningOfDay(hub.date.getTime());

        // Each distance is the absolute gap between day starts in milliseconds, so past and future
        // dates count alike. With maxPullDays 3 the last parse must be under 259200000 ms away.
        long lastPullDate = Math.abs(currentDate - hub.date.getBeginningOfDay(lastParseTs));

        long expiryDate = Math.abs(currentDate - hub.date.getBeginningOfDay(expiry.longValue()));

        long createDate = Math.abs(currentDate - hub.date.getBeginningOfDay(createTs));

        boolean createDateDataEligibility = (lastPullDate < maxPullDays * 86400000L)
            && (expiryDate > minExpiryDays * 86400000L)
            && (createDate >= minCreateDays * 86400000L);

        // An alert needs all three windows to pass, an average above 25 MB, and a positive balance
        // below that average. An average of 60 MB with 40 MB left alerts; 80 MB left does not.
        if (!createDateDataEligibility || greaterThanDailyData <= 25 * DataUnit.MB.sizeInBytes
            || availableData <= 0 || availableData >= greaterThanDailyData)
          continue;

        JsonArray alertArray = alert.optNewJsonArray("alerts");

        Json info = new Json();

        long now = hub.date.getTime();

        info.put("key", simSerial);
        info.put("alertTs", now);
        info.put("simSerial", simSerial);
        // The average is stored with the entry so that dismissal can compare a later balance
        // against it.
        info.put("avgData", greaterThanDailyData);

        alertArray.add(info);

        todayAlertCount = todayAlertCount + 1;

        todayAlertCountJson = todayAlertCountJson.size() > 1 ? new Json() : todayAlertCountJson;

        todayAlertCountJson.put(hub.date.getDateStampToday(), todayAlertCount);

        alert.put("dayCount", todayAlertCountJson);

        Boolean unHealthy = acc.optBoolean("unHealthy", false);

        if (!unHealthy)
          hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, true);

        hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
        AlertUtils.notifyAlert(this, simSerial, simSerial, accKey, null, null, now, null);
      }
    }
  }

	/**
	 * Sums the data meter's per-day totals for the last completed days and divides by the
	 * requested count, dropping any remainder. Fewer keys than days returns -1. For example, days
	 * 3 with totals of 30, 60 and 90 MB gives 60 MB.
	 */
	private long averageDailyUsage(String simSerial, int days) {
		Json dataDeductionMap = hub.ad.dataMeter.getCompletedDayWiseTotalUsage(simSerial, days);

		if (dataDeductionMap.keySet().size() < days)
			return -1;

		long avgDailyData = 0;
		for (String days2 : (Iterable<String>) dataDeductionMap.keySet()) {
			avgDailyData += dataDeductionMap.optLong(days2, 0);
		}
		return avgDailyData / days;
	}

  private void dismissGettingOverAlert(Json accInfo, boolean isAccountRemoved, boolean isAccountNew) {

    AccountType accountType = (AccountType) accInfo.opt("accountType");

    if (accountType != AccountType.DATA)
      return;

    Double updatedBalance = accInfo.optDouble("bestBalance", 0d);

    Double parsedBalance = accInfo.optDouble("parsedBalance", 0d);

    String simSerial = accInfo.optString("simSerial", null);

    int activeAccount = hub.ad.alertManager.countAccountsOfType(simSerial, AccountType.DATA);

    // With a single DATA account, an update whose best balance differs from the parsed one is
    // ignored. Dismissal goes on when the two match, or when the SIM has zero or several DATA
    // accounts.
    if (activeAccount == 1 && !updatedBalance.equals(parsedBalance))
      return;

    Json alert = hub.ad.alertManager.settings.getAlertJson(alertId);

    boolean needSave = false;

    JsonArray alertArray = alert.optNewJsonArray("alerts");

    for (Json keyInfo : (Iterable<Json>) alertArray) {

      if (!hub.string.equals(keyInfo.getString("key"), simSerial))
        continue;

      if (keyInfo.has("dismissTs"))
        continue;

      // With a single account, an entry stays while the balance is at or below its stored average.
      // A balance of 100 MB against avgData 60 MB dismisses it; 50 MB keeps it.
      if (activeAccount == 1
          && updatedBalance.longValue() <= keyInfo.optLong("avgData", 0))
        continue;

      keyInfo.put("dismissTs", hub.date.getTime());

      keyInfo.put("dismissType", isAccountRemoved ? "account_removed"
          : accInfo.optString("source", null));
      needSave = true;

    }

    if (needSave) {
      hub.ad.alertManager.settings.saveAlertJson(alertId, alert);
      AlertUtils.dismissAlert(alertId, simSerial);
      Boolean unHealthy = accInfo.optBoolean("unHealthy", false);
      String accKey = accInfo.optString("key", null);

      // The health flag is reset only for an update, never for a removal or a new account.
      if (!isAccountRemoved && !isAccountNew && unHealthy)
        hub.ad.vaaduka.setAccountUnHealthy(simSerial, accKey, false);
    }
  }

  private void onEvent(String eventId, Json eventData) {
    Json accInfo;
    switch (eventId) {
      case "Android.ScheduleTask":
        process(null);
        break;
      case "Vaaduka.AccountUpdated.eventId":
        accInfo = eventData.optJson("acc");
        dismissGettingOverAlert(accInfo, false, false);
        break;

      case "Vaaduka.AccountRemoved.eventId":
        accInfo = eventData.optJson("acc");
        dismissGettingOverAlert(accInfo, true, false);
        break;

      case "Vaaduka.AccountNew.eventId":
        accInfo = eventData.optJson("acc");
        dismissGettingOverAlert(accInfo, false, true);
        break;

      default:
        // Any other event id is logged as an error and otherwise ignored.
        hub.log.error("farzi event eventId:{}, and event:{}", eventId, eventData);
    }
  }
}
