/*
 * Keeps a fixed registry of alert objects keyed by id and answers queries over the per-alert
 * records held in AlertSettings. The registry and the settings are built once by init. init must
 * run first: it creates the settings, registers and refreshes every alert, subscribes to day
 * changes, and only then marks the manager initialized. getSummary turns stored alert events into
 * a report and prunes the dismissed ones. The group, preference, threshold and dismiss methods fan
 * out to the alerts that match, and on each day change stale alerts are dismissed across the
 * registry and the settings saved once.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.HashMap;
import java.util.Iterator;

public class AlertManager implements SummaryProvider {

  private static final MuEnvironment moduleHandle = MuEnvironment.get("AlertManager");

  /**
   * One shared instance; getDefault returns it whatever environment is passed in.
   */
  private static final AlertManager defaultInstance = new AlertManager();
  /**
   * Set only at the very end of init, so getCurrentRaisedJits returns an empty array until every
   * alert has been registered and refreshed.
   */
  private boolean initialized;

  /**
   * Maps alert id to its BaseAlert. Each entry is created in init with an id equal to its key, so
   * dismiss matches at most one entry. HashMap iteration order is unspecified.
   */
  private HashMap alertsById = new HashMap();
  AlertSettings settings;

  public static AlertManager getDefault(MuEnvironment parent) {
    return defaultInstance;
  }


  @Override
  public void init(Json config, boolean upgrade, boolean upgradeDb, boolean upgradeDbForce) {
    // A null config becomes an empty Json inside AlertSettings, so later getAlertJson calls always
    // have a store to read.
    settings = new AlertSettings(config);

    // Several alerts share a group name, so one switch in setUserPref reaches all of them; the two
    // alerts registered with a null group are skipped by getClientAlertGroups.
    alertsById.put("DATA_EXPIRY", new DataExpiryAlert("DATA_EXPIRY", "packExpiries"));
    alertsById.put("PACK_EXPIRY", new PackExpiryAlert("PACK_EXPIRY", "packExpiries"));
    alertsById.put("DATA_THRESHOLD", new DataThresholdAlert("DATA_THRESHOLD", "dataThreshold"));
    alertsById.put("DATA_FINISHED", new DataFinishedAlert("DATA_FINISHED", "dataBalOver"));
    alertsById.put("DATA_CRITICAL", new DataCriticalAlert("DATA_CRITICAL", "dataBalOver"));

    alertsById.put("START_NET_CRITICAL", new DataStartAlert("START_NET_CRITICAL", "dataBalOver"));
    alertsById.put("DATA_DEDUCTION_MAIN", new DataDeductionAlert("DATA_DEDUCTION_MAIN", "dataFromMain"));
    alertsById.put("DATA_GETTING_OVER", new DataGettingOverAlert("DATA_GETTING_OVER", "dataBalOver"));

    alertsById.put("DATA_BACKGROUND_APP_NEW", new DataBackgroundAppNewAlert("DATA_BACKGROUND_APP_NEW", "appsUsingExcessData"));
    alertsById.put("DATA_BACKGROUND_APP_WEEK", new DataBackgroundAppWeekAlert("DATA_BACKGROUND_APP_WEEK", "appsUsingExcessData"));
    alertsById.put("MAIN_GETTING_OVER", new MainBalanceAlert("MAIN_GETTING_OVER", null));
    alertsById.put("HIGH_RATE_JIT", new HighRateCallAlert("HIGH_RATE_JIT", null));

    moduleHandle.log.trace("initing all alerts");
    BaseAlert alert;
    // Alerts refresh only after the whole registry and the settings exist.
    for (Object alertObj : alertsById.values()) {
      alert = (BaseAlert) alertObj;
      alert.refresh();
    }

    moduleHandle.eventBus.subscribe(this, "Android.DayChange");

    initialized = true;
  }


  @Override
  public Json getSummary(String day) {
    Json alerts = new Json();
    Json alert, alertEvent, alertData;
    JsonArray resultEvents = new JsonArray();
    long alertTs;
    Json alertJson;
    Iterator iter;
    BaseAlert alertInfo;
    // Each alert's stored record is written back and saved after its scan, even when nothing was
    // removed.
    for (Object alertObj : alertsById.values()) {
      alertInfo = (BaseAlert) alertObj;
      alertJson = settings.getAlertJson(alertInfo.alertId);
      JsonArray events = alertJson.optNewJsonArray("alerts");
      iter = events.iterator();

      while (iter.hasNext()) {
        alertEvent = (Json) iter.next();

        // An event with no alertTs gets Long.MIN_VALUE, so it is never cut off by the day check.
        alertTs = alertEvent.optLong("alertTs", Long.MIN_VALUE);
        // Events stamped after the end of the requested day stay in storage untouched and can
        // appear in a later day's summary.
        if (alertTs > moduleHandle.date.getEndOfDay(moduleHandle.date.getBeginningOfDay(day))) {
          continue; //Dont consider this as it belongs to next days data.
        }

        alert = new Json();
        alertData = new Json();

        alert.put("name", alertInfo.alertId);
        alert.put("invokeTS", alertTs);
        alertData.put("key", alertEvent.optString("key", null));
        alertData.put("simSerial", alertEvent.optString("simSerial", null));
        alertData.put("pkgName", alertEvent.optString("pkgName", null));
        alert.put("data", alertData);

        // A dismissed event is reported with its action time and type, then removed from the
        // stored list, so it appears in one summary only; undismissed events stay stored and
        // reappear in every later summary.
        if (alertEvent.has("dismissTs")) {
          alert.put("actionTS", alertEvent.optLong("dismissTs", Long.MIN_VALUE));
          alert.put("action", alertEvent.optString("dismissType", null));
          resultEvents.add(alert);
          iter.remove();
          continue;
        }
        resultEvents.add(alert);
      }
      settings.saveAlertJson(alertInfo.alertId, alertJson);
    }

    alerts.put("alerts", resultEvents);
    // Returns null, not an empty object, when no event qualifies.
    return (resultEvents.isEmpty() ? null : alerts);
  }


  public JsonArray getCurrentRaisedJits(String serial) {
    Json activeAlertJson, alertJson, clientSetting;
    BaseAlert alertInfo;
    JsonArray activeJits = new JsonArray();
    if (!initialized) {
      return activeJits;
    }

    for (Object alertObj : alertsById.values()) {
      alertInfo = (BaseAlert) alertObj;
      // Only these two ids take part in the raised-JIT list.
      if (!moduleHandle.string.equalsAny(alertInfo.alertId, "HIGH_RATE_JIT", "ROAMING_JIT")) {
        continue;
      }

      clientSetting = moduleHandle.ad.master.getGenericClientValue("ALERT_CONFIG", alertInfo.alertId);
      alertJson = moduleHandle.ad.alertManager.settings.getAlertJson(alertInfo.alertId);
      // Both the user's clientSetting (default true) and the master 'active' flag (default false)
      // must allow the alert.
      if (!alertJson.optBoolean("clientSetting", true) || !clientSetting.optBoolean("active", false)) {
        continue;
      }

      activeAlertJson = AlertUtils.findActiveAlert(alertInfo, alertJson, serial);
      if (activeAlertJson != null) {
        activeJits.add(activeAlertJson);
      }
    }

    return activeJits;
  }


  /**
   * Ranks each stored event by dismissTs when present, else by alertTs. The strict comparison
   * keeps the first of equal timestamps, and an empty list yields null.
   */
  public Json getLatestAlert(String alertId) {
    long timestamp;
    long latestAlertTs = Long.MIN_VALUE;

    Json alertJson = moduleHandle.ad.alertManager.settings.getAlertJson(alertId);
    JsonArray alerts = alertJson.optNewJsonArray("alerts");

    Json latestAlert = null;
    for (Json alert : (Iterable<Json>) alerts) {
      if (alert.has("dismissTs")) {
        timestamp = alert.getLong("dismissTs");
      } else {
        timestamp = alert.getLong("alertTs");
      }

      if (latestAlertTs < timestamp) {
        latestAlertTs = timestamp;
        latestAlert = alert;
      }
    }

    return latestAlert;
  }


  public Json getClientAlertGroups() {
    BaseAlert alertInfo;
    Json json = new Json();

    for (Object alertObj : alertsById.values()) {
      alertInfo = (BaseAlert) alertObj;

      Json jsonClientConfig = moduleHandle.ad.master.getGenericClientValue("ALERT_CONFIG", alertInfo.alertId);
      // Alerts whose master config is inactive, or that have no group, are skipped. When alerts
      // share a group, whichever comes last in map order decides that group's value.
      if (!jsonClientConfig.optBoolean("active", false) || moduleHandle.string.isBlank(alertInfo.groupName)) {
        continue;
      }

      json.put(alertInfo.groupName, alertInfo.isClientEnabled());
    }

    return json;
  }


  public void setUserPref(String group, boolean pref) {
    BaseAlert alert;
    for (Object alertObj : alertsById.values()) {
      alert = (BaseAlert) alertObj;
      // Every alert in the named group gets the preference; for example, 'dataBalOver' covers four
      // registered alerts.
      if (moduleHandle.string.equals(alert.groupName, group)) {
        alert.setClientPref(pref);
      }
    }
  }


  public void setDataThreshold(int threshold) {
    // Before init the map is empty, so the cast yields null and the call throws
    // NullPointerException. The setter runs only when the value actually changes.
    DataThresholdAlert dataAlert = (DataThresholdAlert) alertsById.get("DATA_THRESHOLD");
    if (dataAlert.getThresholdMb() != threshold)
      dataAlert.setThresholdMb(threshold);
  }


  public int getDataThreshold() {
    DataThresholdAlert dataAlert = (DataThresholdAlert) alertsById.get("DATA_THRESHOLD");
    return dataAlert.getThresholdMb();
  }


  public void dismiss(String alertId) {
    BaseAlert alert;
    for (Object alertObj : alertsById.values()) {
      alert = (BaseAlert) alertObj;
      if (moduleHandle.string.equals(alert.alertId, alertId)) {
        // The action string is recorded as the dismissType of each event this dismisses.
        alert.dismissAlerts("in_app-dismissed");
      }
    }
  }


  /**
   * Counts the sim's active accounts whose accountType is the same object as the given type.
   */
  int countAccountsOfType(String serial, AccountType type) {
    int ctr = 0;
    for (Object accountobj : moduleHandle.ad.vaaduka.getActiveAccounts(serial)) {
      Json account = (Json) accountobj;
      if (account.opt("accountType") == type) ctr++;
    }
    return ctr;
  }


  /**
   * Blank names and system apps count as whitelisted. Otherwise the first master entry with the
   * same package name decides, and the result defaults to false.
   */
  boolean isAppWhitelisted(String pkgName) {
    if (moduleHandle.string.isBlank(pkgName)) {
      return true;
    }

    if (moduleHandle.android.isSystemApp(pkgName)) {
      return true;
    }

    Json master = moduleHandle.ad.master.getGenericClientValue("CLIENT_APP_ATTR_CONFIG", "APP_LIST");
    for (Object appObj : master.optNewJsonArray("apps")) {
      Json app = (Json) appObj;
      if (moduleHandle.string.equals(app.optString("pkgName", null), pkgName)) {
        return app.optBoolean("alertWhitelist", false);
      }
    }

    // by default, not whitelisted
    return false;
  }


  BaseAlert getAlert(String id) {
    return (BaseAlert) alertsById.get(id);
  }


  private void onEvent(String eventId, Json data) {
    moduleHandle.log.trace("got event for eventId:{}, event:{}", eventId, data);
    switch (eventId) {
      case "Android.DayChange":
        // loop through all Config and find Stale alerts for dismissal
        boolean anySave = false;
        for (Object alertObj : alertsById.values()) {
          // The stale check is the left operand, so it runs for every alert even after one has
          // already changed; the settings are then saved once.
          if (AlertUtils.dismissStaleAlerts(((BaseAlert) alertObj).alertId) || anySave) {
            anySave = true;
          }
        }

        if (anySave) {
          settings.save();
        }
        break;

      default:
        moduleHandle.log.error("wrong event came eventId:{}", eventId);
    }
  }
}
