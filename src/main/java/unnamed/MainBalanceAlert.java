/*
 * Runs at hour 8 and alerts on SIMs whose single MAIN account was created within three days and
 * holds less than twice the weekly average main consumption; it also marks that account unhealthy.
 * Scheduled tasks drive process with a null event. Account updates drive dismissOnRecharge, which
 * clears the serial's open alerts once the balance is above twice the average and restores the
 * healthy flag. A daily counter in the stored alert JSON caps how many alerts are sent each day.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

final class MainBalanceAlert extends BaseAlert {

  MainBalanceAlert(final String alertId, final String alertName) {
    super(module, alertId, alertName);
  }


  @Override
  void refresh() {
    module.eventBus.subscribe(this, "Android.ScheduleTask", "Vaaduka.AccountUpdated.eventId");
  }

  @Override
  void process(Json event) {
    // Outside hour 8 a scheduled task does nothing; the event argument is never read.
    if (module.date.getHour() != 8) {
      return;
    }

    for (String serial : (List<String>) module.ad.vaaduka.getAllActiveSerials()) {
      // SIMs with no MAIN account, or with more than one, are skipped entirely.
      if (module.ad.alertManager.countAccountsOfType(serial, AccountType.MAIN) != 1) {
        continue;
      }

      module.log.info(" main present :{}",
          module.ad.alertManager.countAccountsOfType(serial, AccountType.MAIN) == 1);

      for (Json acc : (Iterable<Json>) module.ad.vaaduka.getActiveAccounts(serial)) {
        if (acc.opt("accountType") != AccountType.MAIN) {
          continue;
        }

        long createTs = acc.optLong("createTs", Long.MIN_VALUE);
        String key = acc.optString("key", null);
        Double bestBalance = acc.optDouble("bestBalance", 0.0);

        module.log.info(" balance :{} ", bestBalance);

        // Alert JSON and config are read again for each account, so a save made earlier in the
        // loop is seen by the next account.
        Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);

        Json alertConfig = module.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
        Json settings = alertConfig.optNewJson("settings");


        Json dayCount = alerts.optNewJson("dayCount");
        int count = dayCount.optInt(module.date.getDateStampToday(), 0);

        // Returns from process, not just from this account, so once today's count reaches
        // maxDayCount (default 3) the remaining serials are not checked.
        if (!isClientEnabled() || count >= settings.optInt("maxDayCount", 3)) {
          return;
        }

        // minCreateDays only feeds the average here; the creation window below is fixed at three
        // days.
        int minCreateDays = settings.optInt("minCreateDays", 3);

        double avgMain = module.ad.vaaduka.getVaadukaMainAvgConsumptionInWeek(serial,
            minCreateDays);
        long now = module.date.getTime();
        // skip accounts created more than three days ago
        if (createTs == Long.MIN_VALUE || now - createTs > 86400000L * 3) {
          continue;
        }
        module.log.info(" created before :{} days ", (createTs - now) / 86400000L);

        module.log.info(" balance :{},  avgMain:{}", bestBalance, avgMain);
        // With a weekly average of 10, a balance of 15 gives 15 < 20 and raises an alert; a
        // balance of 20 does not.
        if (bestBalance < 2 * avgMain) {
          JsonArray allAlerts = alerts.optNewJsonArray("alerts");
          final Json newAlert = new Json();
          final long ts = module.date.getTime();
          newAlert.put("key", serial);
          newAlert.put("alertTs", ts);
          newAlert.put("simSerial", serial);

          allAlerts.add(newAlert);

          count++;
          // A map holding two or more dates is replaced by one holding only today. The new map
          // must be put back into alerts because it is not yet attached.
          if (dayCount.size() > 1) {
            dayCount = new Json();
            alerts.put("dayCount", dayCount);
          }

          dayCount.put(module.date.getDateStampToday(), count);
          if (!acc.optBoolean("unHealthy", false)) {
            module.ad.vaaduka.setAccountUnHealthy(serial, key, true);
          }

          module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
          AlertUtils.notifyAlert(this, serial, serial, key, null, null, ts, null);
        }
      }
    }
  }

  private static final MuEnvironment module = MuEnvironment.get("MainGettingOver");

  /**
   * Acts only on MAIN accounts whose best balance equals the parsed balance. It then dismisses
   * open alerts keyed by the serial when the balance is above twice the weekly average, computed
   * here with a fixed setting of 3.
   */
  private void dismissOnRecharge(Json acc) {
    if (acc.opt("accountType") != AccountType.MAIN) {
      return;
    }

    Double bestBalance = acc.optDouble("bestBalance", 0.0);
    Double parsedBalance = acc.optDouble("parsedBalance", 0.0);
    String serial = acc.optString("simSerial", null);

    if (bestBalance.doubleValue() != parsedBalance.doubleValue()) {
      return;
    }

    Json alerts = module.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray allAlerts = alerts.optNewJsonArray("alerts");
    boolean needSave = false;
    double avgMainWeek = module.ad.vaaduka.getVaadukaMainAvgConsumptionInWeek(serial, 3);
    for (Json alert : (Iterable<Json>) allAlerts) {
      if (module.string.equals(alert.getString("key"), serial) && !alert.has("dismissTs")) {
        if (bestBalance > 2 * avgMainWeek) {
          alert.put("dismissTs", module.date.getTime());
          alert.put("dismissType", acc.optString("source", null));
          needSave = true;
        }
      }
    }

    if (needSave) {
      module.ad.alertManager.settings.saveAlertJson(alertId, alerts);
      AlertUtils.dismissAlert(alertId, serial);

      // The unhealthy flag that process set is cleared only when something was dismissed.
      if (acc.optBoolean("unHealthy", false)) {
        module.ad.vaaduka.setAccountUnHealthy(serial, acc.optString("key", null), false);
      }
    }
  }

  private void onEvent(String eventId, Json event) {
    switch (eventId) {
      case "Android.ScheduleTask":
        // The event is null because process reads no event data.
        process((Json) null);
        break;

      case "Vaaduka.AccountUpdated.eventId":
        Json accUpdEvent = event.optJson("acc");
        dismissOnRecharge(accUpdEvent);
        break;


      default:
        module.log.error("farzi event eventId:{}, and event:{}", eventId, event);
        break;
    }
  }
}
