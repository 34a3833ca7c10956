package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * What Doorsanchar has learned, for one EventType, about telling its SIM apart: the column (or
 * method argument) that carries the SIM id, how its value reads (TelephonyUse) and the value's
 * type. Recent sample rows are kept with the SIM they were matched to, so that they can be sent to
 * the server, which may answer with a fixed column through update().
 */
final class ColumnSetting {

  private static final MuEnvironment env = MuEnvironment.get("ColumnSetting");
  private static final int MAX_SAMPLES = 5;

  private final EventType event;
  private String colId;
  private TelephonyUse uses;
  private String valueType;
  /**
   * True once the server has set the column; such a column is kept when learned columns are
   * reset.
   */
  private boolean fixed;
  private JsonArray samples;

  ColumnSetting(EventType event, Json json) {
    this.event = event;
    if (json == null) json = new Json();
    colId = json.optString("colId", null);
    uses = TelephonyUse.fromLabel(json.optString("uses", null));
    valueType = json.optString("valueType", null);
    fixed = json.optBoolean("fixed", false);
    samples = json.optNewJsonArray("samples");
  }

  String getColId() {
    return colId;
  }

  TelephonyUse getUses() {
    return uses;
  }

  EventType getEvent() {
    return event;
  }

  /**
   * True once the column and how its value reads are known.
   */
  boolean hasValue() {
    return uses != null && colId != null && !colId.isEmpty();
  }

  /**
   * Keeps a sample: the row (cursor row, settings or method result), the SIM id value read from
   * it, the column it was read from, the slot it was matched to, and how the value was read. Only
   * the latest MAX_SAMPLES are kept.
   */
  void recordValue(Json row, String value, String colId, Number slot, TelephonyUse uses, String valueType) {
    Json sample = new Json();
    sample.put("row", row);
    sample.put("value", value);
    sample.put("colId", colId);
    if (slot != null) sample.put("slot", slot.longValue());
    if (uses != null) sample.put("uses", uses.label);
    sample.put("valueType", valueType);
    sample.put("ts", env.date.getTime());
    samples.add(sample);
    while (samples.size() > MAX_SAMPLES) samples.remove(0);
  }

  void setColumn(String col, TelephonyUse use, String type) {
    this.colId = col;
    this.uses = use;
    this.valueType = type;
  }

  /**
   * Applies the server's setting for this event ({colId, uses, valueType}); it stays fixed.
   */
  void update(Json prop) {
    colId = prop.optString("colId", colId);
    String label = prop.optString("uses", null);
    if (label != null) uses = TelephonyUse.fromLabel(label);
    valueType = prop.optString("valueType", valueType);
    fixed = true;
  }

  /**
   * Forgets a learned column and the samples, so they are found again; a server-set column stays.
   */
  void reset() {
    samples = new JsonArray();
    if (fixed) return;
    colId = null;
    uses = null;
    valueType = null;
  }

  Json toJson() {
    Json json = new Json();
    json.put("colId", colId);
    if (uses != null) json.put("uses", uses.label);
    json.put("valueType", valueType);
    json.put("fixed", fixed);
    json.put("samples", samples);
    return json;
  }
}
