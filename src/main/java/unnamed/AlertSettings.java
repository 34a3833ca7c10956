/*
 * Holds one Json of per-alert records keyed by alert id and persists the whole object as the
 * 'ALERT_CENTER' module setting.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class AlertSettings {

  private static final MuEnvironment moduleHandle = MuEnvironment.get("AlertSettings");

  Json data;

  AlertSettings(Json data) {
    this.data = (data == null) ? new Json() : data;
  }


  Json getAlertJson(String alertId) {
    return this.data.optNewJson(alertId);
  }


  void saveAlertJson(String alertId, Json json) {
    this.data.put(alertId, json);
    save();
  }


  /**
   * Changes memory only and returns this for chaining; call save to persist.
   */
  AlertSettings putAlertJson(String alertId, Json json) {
    this.data.put(alertId, json);
    return this;
  }


  void save() {
    moduleHandle.log.trace("saving alertSetting data: {}", data);
    moduleHandle.app.saveModuleSetting("ALERT_CENTER", this.data);
  }
}
