/*
 * Base for alerts that share an id, a group name and access to their stored record in the alert
 * manager's settings; subclasses supply refresh and process.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

abstract class BaseAlert {

  MuEnvironment moduleHandle;
  String alertId, groupName;

  BaseAlert(MuEnvironment moduleHandle, String alertId, String groupName) {
    this.moduleHandle = moduleHandle;
    this.alertId = alertId;
    this.groupName = groupName;
  }

  abstract void refresh();

  abstract void process(Json json);

  void setClientPref(boolean isActive) {
    moduleHandle.log.trace("setting clientPref for id: {}, pref is: {}", alertId, isActive);
    Json alertConfig = moduleHandle.ad.alertManager.settings.getAlertJson(alertId);
    alertConfig.put("clientSetting", isActive);
    moduleHandle.ad.alertManager.settings.saveAlertJson(alertId, alertConfig);
  }

  boolean isClientEnabled() {
    Json master = moduleHandle.ad.master.getGenericClientValue("ALERT_CONFIG", alertId);
    Json setting = moduleHandle.ad.alertManager.settings.getAlertJson(alertId);
    // Enabled only when both the user's clientSetting (default true) and the master 'active' flag
    // (default false) are true.
    return setting.optBoolean("clientSetting", true) && master.optBoolean("active", false);
  }

  void dismissAlerts(String action) {
    boolean anySave = false;
    Json setting = moduleHandle.ad.alertManager.settings.getAlertJson(alertId);
    // Stamps each undismissed event with the current time and the action, tells AlertUtils once
    // per event's sim serial, and saves only if something changed.
    for (Json alert : (Iterable<Json>) setting.optNewJsonArray("alerts")) {
      // pick un-dismissed one only
      if (alert.has("dismissTs")) {
        continue;
      }

      alert.put("dismissTs", moduleHandle.date.getTime());
      alert.put("dismissType", action);
      anySave = true;

      String simSerial = alert.optString("simSerial", null);
      AlertUtils.dismissAlert(alertId, simSerial);
    }

    if (anySave) {
      moduleHandle.ad.alertManager.settings.saveAlertJson(alertId, setting);
    }

  }
}
