package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

/**
 * The stored state of RechargeMonitor (module setting "RECHARGE_MONITOR"): partner install dates,
 * recharges waiting for their operator SMS and partner installs waiting to happen (each with the
 * ones that timed out), the failed-transaction count, whether the old SMS were read, the masks
 * already sent as SMS samples and the suggestion managers' per-SIM state.
 */
final class RechargeSetting {

  private static final MuEnvironment env = MuEnvironment.get("RechargeSetting");

  private final Json installDates;
  private final List pendingRecharges, unsuccessfulRecharges;
  private final List pendingInstalls, unsuccessfulInstalls;
  private int failedTxnCount;
  private boolean haveReadOldSamples;
  private JsonArray sampledOps;
  private final Json smsState, smsStateAlt;

  RechargeSetting(Json json) {
    if (json == null) json = new Json();
    installDates = json.optNewJson("installDates");
    pendingRecharges = json.optList("pendingRecharges", RechargeInfo.class);
    unsuccessfulRecharges = json.optList("unsuccessfulRecharges", RechargeInfo.class);
    pendingInstalls = json.optList("pendingInstalls", PartnerRecord.class);
    unsuccessfulInstalls = json.optList("unsuccessfulInstalls", PartnerRecord.class);
    failedTxnCount = json.optInt("failedTxnCount", 0);
    haveReadOldSamples = json.optBoolean("haveReadOldSamples", false);
    sampledOps = json.optNewJsonArray("sampledOps");
    smsState = json.optNewJson("smsState");
    smsStateAlt = json.optNewJson("smsStateAlt");
  }

  /**
   * Package name to the date stamp of its install for a recharge; changes are kept by save().
   */
  Json getInstallDates() {
    return installDates;
  }

  void addPendingInstall(PartnerRecord record) {
    pendingInstalls.add(record);
    save();
  }

  void incrementFailedTxnCount() {
    failedTxnCount++;
    save();
  }

  int getFailedTxnCount() {
    return failedTxnCount;
  }

  List<RechargeInfo> getPendingRecharges() {
    return pendingRecharges;
  }

  List<RechargeInfo> getUnsuccessfulRecharges() {
    return unsuccessfulRecharges;
  }

  List<PartnerRecord> getPendingInstalls() {
    return pendingInstalls;
  }

  List<PartnerRecord> getUnsuccessfulInstalls() {
    return unsuccessfulInstalls;
  }

  boolean haveReadOldSamples() {
    return haveReadOldSamples;
  }

  void setHaveReadOldSamples(boolean haveReadOldSamples) {
    this.haveReadOldSamples = haveReadOldSamples;
  }

  JsonArray getSampledOps() {
    return sampledOps;
  }

  void setSampledOps(JsonArray sampledOps) {
    this.sampledOps = sampledOps;
  }

  Json getSmsState() {
    return smsState;
  }

  Json getSmsStateAlt() {
    return smsStateAlt;
  }

  void save() {
    env.app.saveModuleSetting("RECHARGE_MONITOR", toJson());
  }

  Json toJson() {
    Json json = new Json();
    json.put("installDates", installDates);
    json.put("pendingRecharges", pendingRecharges);
    json.put("unsuccessfulRecharges", unsuccessfulRecharges);
    json.put("pendingInstalls", pendingInstalls);
    json.put("unsuccessfulInstalls", unsuccessfulInstalls);
    json.put("failedTxnCount", failedTxnCount);
    json.put("haveReadOldSamples", haveReadOldSamples);
    json.put("sampledOps", sampledOps);
    json.put("smsState", smsState);
    json.put("smsStateAlt", smsStateAlt);
    return json;
  }
}
