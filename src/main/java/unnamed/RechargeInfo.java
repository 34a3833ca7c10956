package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * One recharge stored in a SimRechargeModel or NumberRechargeModel, kept as its JSON: rc, eventTs,
 * installedForRch, invocationMode, planInfo{planId, planTags, planJson}, partnerInfo{vendor,
 * vendorVersion}, smsInfo{smsTs, oprSms, senderId} (or {operator, circle} for another's number)
 * and networkType.
 */
final class RechargeInfo implements SerialStringable {

  private static final MuEnvironment toolkit = MuEnvironment.get("RechargeInfo");

  private Json data;

  /**
   * For deserialization; fromSerialString fills it.
   */
  RechargeInfo() {
  }

  /**
   * A recharge JSON without eventTs is stamped with the current time, in the JSON itself, so
   * every RechargeInfo built from the same JSON has the same eventTs. The network generation is
   * taken now when the JSON has none.
   */
  RechargeInfo(Json rechargeJson) {
    if (!rechargeJson.has("eventTs"))
      rechargeJson.put("eventTs", toolkit.date.getTime());
    if (!rechargeJson.has("networkType"))
      rechargeJson.put("networkType", toolkit.android.getCurrentNetworkGeneration().type);
    this.data = new Json(rechargeJson);
  }

  long getEventTs() {
    return data.optLong("eventTs", Long.MIN_VALUE);
  }

  int getRechargeCode() {
    return data.optInt("rc", Integer.MIN_VALUE);
  }

  Json getPlanId() {
    return data.optNewJson("planInfo").optJson("planId");
  }

  JsonArray getPlanTags() {
    return data.optNewJson("planInfo").optJsonArray("planTags", null);
  }

  String getVendor() {
    return data.optNewJson("partnerInfo").optString("vendor", null);
  }

  int getVendorVersion() {
    return data.optNewJson("partnerInfo").optInt("vendorVersion", Integer.MIN_VALUE);
  }

  /**
   * Null when no generation was stored.
   */
  NetworkType getNetGen() {
    String type = data.optString("networkType", null);
    return type == null ? null : NetworkType.get(type);
  }

  Json getSmsInfo() {
    return data.optJson("smsInfo");
  }

  /**
   * Long.MIN_VALUE when the recharge has no operator SMS.
   */
  long getSmsTs() {
    Json smsInfo = getSmsInfo();
    return smsInfo == null ? Long.MIN_VALUE : smsInfo.optLong("smsTs", Long.MIN_VALUE);
  }

  /**
   * Adds the operator SMS that confirmed this recharge.
   */
  RechargeInfo mergeSmsInfo(Json smsInfo) {
    Json merged = data.optNewJson("smsInfo");
    merged.merge(smsInfo);
    return this;
  }

  Json toJson() {
    return data;
  }

  @Override
  public void fromSerialString(String serial) {
    data = toolkit.string.toJson(serial);
  }

  @Override
  public String toSerialString() {
    return data.toString();
  }

  @Override
  public String toString() {
    return "RechargeInfo" + data;
  }
}
