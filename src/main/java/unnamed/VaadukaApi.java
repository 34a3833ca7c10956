/*
 * Builds requests for the requester named "Vaaduka" through a single eagerly created instance
 * whose methods each pack their arguments into a Json body and hand it, with an operation name, to
 * the inherited request method. Every method returns whatever int that call returns and does no
 * checking of its arguments. Three calls pass an extra long value to a request overload, and two
 * send no body at all.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

public final class VaadukaApi extends ApiRequester {

  private static VaadukaApi instance = new VaadukaApi();

  /**
   * The env argument is ignored; every caller gets the same instance.
   */
  public static VaadukaApi getDefault(MuEnvironment env) {
    return instance;
  }

  private VaadukaApi() {
    super("Vaaduka");
  }

  public int getMainUsagesSinceLastParsed(MuEnvironment env, Object caller, String simSerial) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    // simSerial is the only field, and the operation name matches the method name, the common
    // pattern here.
    return request(env, caller, "getMainUsagesSinceLastParsed", request);
  }

  public int deleteVaadukaEntry(MuEnvironment env, Object caller, String simSerial, long eventTs) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    // eventTs is the long passed in; with simSerial it is the only identification sent.
    request.put("eventTs", eventTs);
    return request(env, caller, "deleteVaadukaEntry", request);
  }

  /**
   * Nullable wrappers are put as given; passExpiry travels under "expiry" and accKey under
   * "serviceName".
   */
  public int editVaadukaEntry(MuEnvironment env, Object caller, String simSerial, long eventTs,
                              VaadukaType vaadukaType, ServiceType subType, Double value, Double price, Long passExpiry, String accKey) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("eventTs", eventTs);
    // Enum constants are put directly rather than through their value strings.
    request.put("vaadukaType", vaadukaType);
    request.put("subType", subType);
    request.put("value", value);
    request.put("price", price);
    request.put("expiry", passExpiry);
    request.put("serviceName", accKey);
    return request(env, caller, "editVaadukaEntry", request);
  }

  public int setSim(MuEnvironment env, Object caller, String simSerial, String key, Object param) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("fieldName", key);
    request.put("data", param);
    return request(env, caller, "setSim", request);
  }

  /**
   * Sends accountKey beside the serial; removeAllAccounts sends the serial alone under its own
   * operation.
   */
  public int removeAccount(MuEnvironment env, Object caller, String simSerial, String accountKey) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("accountKey", accountKey);
    return request(env, caller, "removeAccount", request);
  }

  public int getVaadukaEntriesForDay(MuEnvironment env, Object caller, String simSerial,
                                     String dateStamp) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    // dateStamp is sent as the caller's string, unparsed.
    request.put("dateStamp", dateStamp);
    return request(env, caller, "getVaadukaEntriesForDay", request);
  }

  public int sendBill(MuEnvironment env, Object caller, String simSerial, long from, String emailId) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("startTs", from);
    request.put("emailId", emailId);
    // Uses the overload taking an extra long, here 65000.
    return request(env, caller, "sendBill", request, 65000L);
  }

  /**
   * Sent as operation "setAccountPackSize"; packCode goes under "accountKey" and mb under
   * "packSize".
   */
  public int setDataAccountPackSize(MuEnvironment env, Object caller, String simSerial,
                                    String packCode, long mb) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("accountKey", packCode);
    request.put("packSize", mb);
    return request(env, caller, "setAccountPackSize", request);
  }

  public int setAccountExpiry(MuEnvironment env, Object caller, String simSerial,
                              String accountKey, long expiry) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("accountKey", accountKey);
    request.put("expiry", expiry);
    return request(env, caller, "setAccountExpiry", request);
  }

  public int registerSims(MuEnvironment env, Object caller, JsonArray simSerial) {
    Json request = new Json();
    // The whole JsonArray goes under the plural key "simSerials"; validIndianMncSims sends the
    // same shape.
    request.put("simSerials", simSerial);
    // Same overload with an extra long of 130000, twice the value sendBill passes.
    return request(env, caller, "registerSims", request, 130000L);
  }

  public int validIndianMncSims(MuEnvironment env, Object caller, JsonArray simSerial) {
    Json request = new Json();
    request.put("simSerials", simSerial);
    return request(env, caller, "validIndianMncSims", request);
  }

  public int makePastUsages(MuEnvironment env, Object caller, String simSerial) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    return request(env, caller, "makePastUsages", request);
  }

  public int getLastVaadukaEntryFromMain(MuEnvironment env, Object caller, String simSerial) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    // The operation name drops the "get" prefix the method name carries.
    return request(env, caller, "lastVaadukaEntryFromMain", request);
  }

  public int getActiveVaadukaSimList(MuEnvironment env, Object caller) {
    // No body: only the caller and the operation name "getVaadukaSims" are passed.
    return request(env, caller, "getVaadukaSims");
  }

  public int getActiveAccountByType(MuEnvironment env, Object caller, String simSerial,
                                    AccountType accountType) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("accountType", accountType);
    return request(env, caller, "getActiveAccountByType", request);
  }

  public int getActiveAccounts(MuEnvironment env, Object caller, String simSerial) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    return request(env, caller, "getActiveAccounts", request);
  }

  public int getUiStateData(MuEnvironment env, Object caller) {
    // No body; passes an extra long of 30000 through the name-only overload.
    return request(env, caller, "getUiStateData", 30000L);
  }

  public int removeAllAccounts(MuEnvironment env, Object caller, String simSerial) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    return request(env, caller, "removeAllAccounts", request);
  }

  public int addRateAccount(MuEnvironment env, Object caller, String simSerial, String keySuffix,
                            int price, long expiry) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    // keySuffix is sent as "useSubtype" and price as "rc".
    request.put("useSubtype", keySuffix);
    request.put("rc", price);
    request.put("expiry", expiry);
    return request(env, caller, "addRateAccount", request);
  }

  public int getVaadukaMinSummaryByDays(MuEnvironment env, Object caller, String simSerial, int days) {
    Json request = new Json();
    request.put("simSerial", simSerial);
    request.put("days", days);
    // The operation name is the shortened "getVaadukaMinSummByDays".
    return request(env, caller, "getVaadukaMinSummByDays", request);
  }

}
