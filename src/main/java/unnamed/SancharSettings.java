package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * The stored settings of Doorsanchar (SimManager2): per EventType the learned SIM-id column, the
 * last call-log SIM id seen per SIM serial, the API 21 call-duration bug flag and the dual-SIM
 * telephony interface found on this device.
 */
final class SancharSettings {

  private static final MuEnvironment env = MuEnvironment.get("SancharSettings");

  private final Json callLogIds;
  private Boolean durationBug;
  private TelephonyState telephonyState;
  private final java.util.Map<EventType, ColumnSetting> columns = new java.util.EnumMap<>(EventType.class);

  SancharSettings(Json json) {
    if (json == null) json = new Json();
    Json properties = json.optNewJson("properties");
    callLogIds = json.optNewJson("callLogIds");
    durationBug = json.optBoolean("durationBug", (Boolean) null);
    telephonyState = (TelephonyState) json.opt("telephonyState", TelephonyState.class);
    for (EventType type : EventType.values())
      columns.put(type, new ColumnSetting(type, properties.optJson(type.id)));
  }

  /**
   * After an app or device upgrade what was learned on the old one may no longer hold: the learned
   * columns and the telephony interface are found again.
   */
  void resetDynamicColumns(boolean clientUpgrade, boolean deviceUpgrade) {
    if (!clientUpgrade && !deviceUpgrade) return;
    for (ColumnSetting column : columns.values())
      column.reset();
    telephonyState = null;
    save();
  }

  ColumnSetting getProperty(EventType type) {
    return columns.get(type);
  }

  Long getCallLogId(String serial) {
    if (serial == null) return null;
    return callLogIds.optLong(serial, (Long) null);
  }

  SancharSettings putCallLogId(String serial, Object id) {
    callLogIds.put(serial, env.string.toLong(String.valueOf(id)));
    return this;
  }

  Boolean getDurationBug() {
    return durationBug;
  }

  SancharSettings setDurationBug(boolean durationBug) {
    this.durationBug = durationBug;
    return this;
  }

  TelephonyState getTelephonyState() {
    return telephonyState;
  }

  void setTelephonyState(TelephonyState telephonyState) {
    this.telephonyState = telephonyState;
  }

  void save() {
    env.app.saveModuleSetting("DOORSANCHAR", toJson());
  }

  Json toJson() {
    Json props = new Json();
    for (ColumnSetting column : columns.values())
      props.put(column.getEvent().id, column.toJson());
    Json json = new Json();
    json.put("properties", props);
    json.put("callLogIds", callLogIds);
    json.put("durationBug", durationBug);
    if (telephonyState != null) json.put("telephonyState", telephonyState);
    json.put("version", 1);
    return json;
  }
}
