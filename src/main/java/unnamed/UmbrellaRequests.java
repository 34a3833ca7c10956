package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * Singleton that sends requests under the "Umbrella" API name: the page data of the screens,
 * gathered in the background process. Each method returns the id that request() gives for the
 * call.
 */
public final class UmbrellaRequests extends ApiRequester {

  private static UmbrellaRequests instance = new UmbrellaRequests();

  /**
   * The environment argument is not used; every caller gets the same instance.
   */
  public static UmbrellaRequests getDefault(MuEnvironment env) {
    return instance;
  }

  private UmbrellaRequests() {
    super("Umbrella");
  }

  public int getOpCrInfo(MuEnvironment env, final Object requesterObj, String number) {
    Json reqJson = new Json();
    reqJson.put("number", number);
    return request(env, requesterObj, "getOpCrInfo", reqJson);
  }

  /**
   * The server reads "number" as the suggestion count, "maxSuggestions" as the header count and
   * "maxRecharges" as the entry count.
   */
  public int getFamilyFragmentData(MuEnvironment env, final Object requesterObj, int maxSuggestions,
                                   int maxHeaders, int maxEntries) {
    Json reqJson = new Json();
    reqJson.put("number", maxSuggestions);
    reqJson.put("maxSuggestions", maxHeaders);
    reqJson.put("maxRecharges", maxEntries);
    return request(env, requesterObj, "getFamilyFragmentInfo", reqJson);
  }

  public int getNayaFragmentData(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "getNayaFragmentData");
  }

  public int getPrepaidSimData(MuEnvironment env, final Object requesterObj, String simSerial, int maxRech) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("maxRech", maxRech);
    return request(env, requesterObj, "getPrepaidSimData", reqJson);
  }

  public int getPostpaidSimData(MuEnvironment env, final Object requesterObj, String simSerial, String op,
                                String cir, int maxRech) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("op", op);
    reqJson.put("cir", cir);
    reqJson.put("maxRech", maxRech);
    return request(env, requesterObj, "getPostpaidSimData", reqJson);
  }

  public int getJioSimData(MuEnvironment env, final Object requesterObj, String simSerial) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    return request(env, requesterObj, "getJioSimData", reqJson);
  }

  public int getOfferFragmentData(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "getOfferFragmentData");
  }

  public int getTalktimeFragmentDataPostpaid(MuEnvironment env, final Object requesterObj, String simSerial,
                                             long startTs) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("startTs", startTs);
    return request(env, requesterObj, "getTalktimeFragmentDataPostpaid", reqJson);
  }

  public int getTalktimeFragmentDataPrepaid(MuEnvironment env, final Object requesterObj, String simSerial,
                                            int noOfEntries, Boolean isFpnDone) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("noOfEntries", noOfEntries);
    reqJson.put("isFpnDone", isFpnDone);
    return request(env, requesterObj, "getTalktimeFragmentDataPrepaid", reqJson);
  }

  public int getDataFragmentData(MuEnvironment env, final Object requesterObj, String simSerial) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    return request(env, requesterObj, "getDataFragmentData", reqJson);
  }

  public int getBillFragmentData(MuEnvironment env, final Object requesterObj, String simSerial, long startTs,
                                 int maxRecharges) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("startTs", startTs);
    reqJson.put("maxRecharges", maxRecharges);
    return request(env, requesterObj, "getBillFragmentData", reqJson);
  }

  public int getAppUsagePageData(MuEnvironment env, final Object requesterObj, String simSerial, String startDs,
                                 String endDs) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    reqJson.put("startDs", startDs);
    reqJson.put("endDs", endDs);
    return request(env, requesterObj, "getAppUsagePageData", reqJson);
  }

  public int getAlarmsOnPlan(MuEnvironment env, final Object requesterObj, JsonArray tags, boolean validityPresent) {
    Json reqJson = new Json();
    reqJson.put("tags", tags);
    reqJson.put("validityPresent", validityPresent);
    return request(env, requesterObj, "getAlarmsForPlan", reqJson);
  }
}
