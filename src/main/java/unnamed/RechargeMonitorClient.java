package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Singleton that sends requests under the "RechargeMonitor" API name: plans, plan tags and
 * recharges, answered by the background process. Each method returns the id that request()
 * gives for the call.
 */
public final class RechargeMonitorClient extends ApiRequester {

  private static RechargeMonitorClient instance = new RechargeMonitorClient();

  /**
   * The environment argument is not used; every caller gets the same instance.
   */
  public static RechargeMonitorClient getDefault(MuEnvironment env) {
    return instance;
  }

  private RechargeMonitorClient() {
    super("RechargeMonitor");
  }

  /**
   * pkg is the partner app, source the invocation mode and qr whether the online provider list
   * is used.
   */
  public int createNewRecharge(MuEnvironment env, final Object requesterObj, String number, String op, String cr,
                               String pkg, int amount, Json planId, Json planJson, String source, boolean qr) {
    Json reqJson = new Json();
    reqJson.put("number", number);
    reqJson.put("op", op);
    reqJson.put("cr", cr);
    reqJson.put("partnerId", pkg);
    reqJson.put("amount", amount);
    reqJson.put("planId", planId);
    reqJson.put("planJson", planJson);
    reqJson.put("invocationMode", source);
    reqJson.put("qr", qr);
    return request(env, requesterObj, "createRechargeEntry", reqJson);
  }

  public int getPlansbyTag(MuEnvironment env, final Object requesterObj, String tagName, String op, String cr,
                           String simSerial) {
    Json reqJson = new Json();
    reqJson.put("tagName", tagName);
    reqJson.put("op", op);
    reqJson.put("cr", cr);
    reqJson.put("simSerial", simSerial);
    return request(env, requesterObj, "getPlansByTag", reqJson);
  }

  public int getOpCrs(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "getOpCrs");
  }

  public int getPlanValidity(MuEnvironment env, final Object requesterObj, String simSerial, Json planId,
                             String planText, long validity) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("planId", planId);
    reqJson.put("planText", planText);
    reqJson.put("validity", validity);
    return request(env, requesterObj, "getPlanValidity", reqJson);
  }

  public int getSuggestionText(MuEnvironment env, final Object requesterObj, String simSerial, int rc) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("rc", rc);
    return request(env, requesterObj, "getSuggestionText", reqJson);
  }

  public int getPlanTags(MuEnvironment env, final Object requesterObj, String op, String cr, String simSerial) {
    Json reqJson = new Json();
    reqJson.put("op", op);
    reqJson.put("cr", cr);
    reqJson.put("simSerial", simSerial);
    return request(env, requesterObj, "getPlanTags", reqJson);
  }

  public int setBrowsing(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "setBrowsing");
  }

  public int getPlansForSearchQuery(MuEnvironment env, final Object requesterObj, String op, String cr,
                                    String simSerial, String searchQuery) {
    Json reqJson = new Json();
    reqJson.put("op", op);
    reqJson.put("cr", cr);
    reqJson.put("simSerial", simSerial);
    reqJson.put("searchQuery", searchQuery);
    return request(env, requesterObj, "getPlansForSearchQuery", reqJson);
  }

  public int readOldSms(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "readSmsLog");
  }

  public int getRechargePlanForRc(MuEnvironment env, final Object requesterObj, String op, String cr, int amount) {
    Json reqJson = new Json();
    reqJson.put("op", op);
    reqJson.put("cr", cr);
    reqJson.put("amount", amount);
    return request(env, requesterObj, "getRechargePlanForRc", reqJson);
  }

  public int getRechargePlanById(MuEnvironment env, final Object requesterObj, String simSerial, Json planId) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("planId", planId);
    return request(env, requesterObj, "getPlanById", reqJson);
  }
}
