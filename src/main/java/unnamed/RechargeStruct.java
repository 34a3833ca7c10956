package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * One SMS parse kept as a sample for the server: the parser's result (mask, error, operator,
 * circle, isLive, smsTs, data ...) with the app's information.
 */
final class RechargeStruct {

  private final Json parsed;
  private final Json appInfo;

  RechargeStruct(Json parsed, Json appInfo) {
    this.parsed = parsed;
    this.appInfo = appInfo;
  }

  String getMask() {
    return parsed.optString("mask", null);
  }

  Json toJson() {
    Json json = new Json();
    json.put("sms", parsed);
    json.put("appInfo", appInfo);
    return json;
  }
}
