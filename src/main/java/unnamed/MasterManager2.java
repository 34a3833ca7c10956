/*
 * Client-side requester for master data. Each method packs its arguments into a Json and passes
 * it, with a method name, to ApiRequester.request, returning the int that request gives back. The
 * single instance is created when the class loads, and getDefault ignores its argument.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class MasterManager2 extends ApiRequester {

  private static MasterManager2 instance = new MasterManager2();

  public static MasterManager2 getDefault(MuEnvironment dlr) {
    return instance;
  }

  private MasterManager2() {
    super("MasterMgr");
  }

  /**
   * Sends the experiment id under expId; getExperimentString sends the same payload under a
   * different method name.
   */
  public int getExperimentValue(MuEnvironment localLogger, Object caller, String experimentId) {
    Json jsData = new Json();
    jsData.put("expId", experimentId);
    return request(localLogger, caller, "getExperimentValue", jsData);
  }

  public int getExperimentString(MuEnvironment localLogger, Object caller, String experimentId) {
    Json jsData = new Json();
    jsData.put("expId", experimentId);
    return request(localLogger, caller, "getExperimentString", jsData);
  }

  public int getGenericClientValue(MuEnvironment localLogger, Object caller, String category, String key) {
    Json jsData = new Json();
    jsData.put("category", category);
    jsData.put("key", key);
    return request(localLogger, caller, "getGenericClientValue", jsData);
  }

  /**
   * Adds operator and circle to the category and key payload of the shorter overload, under the
   * same method name.
   */
  public int getGenericClientValue(MuEnvironment localLogger, Object caller, String category, String key,
                                   String operator, String circle) {
    Json jsData = new Json();
    jsData.put("category", category);
    jsData.put("key", key);
    jsData.put("operator", operator);
    jsData.put("circle", circle);

    return request(localLogger, caller, "getGenericClientValue", jsData);
  }

  public int getClientString(MuEnvironment localLogger, Object caller, String stringId) {
    Json jsData = new Json();
    jsData.put("stringId", stringId);
    return request(localLogger, caller, "getClientString", jsData);
  }

  public int getOpCrForNumber(MuEnvironment localLogger, Object caller, String number) {
    Json jsData = new Json();
    jsData.put("number", number);
    return request(localLogger, caller, "getOpCrForNumber", jsData);
  }

  /**
   * Sends the method name getBasePlanTitle, which differs from this Java method's name.
   */
  public int getBasePlanTagTitle(MuEnvironment localLogger, Object caller, String operator, String circle) {
    Json jsData = new Json();
    jsData.put("operator", operator);
    jsData.put("circle", circle);
    return request(localLogger, caller, "getBasePlanTitle", jsData);
  }

  public int getPlanHeader(MuEnvironment localLogger, Object caller, String operator, String circle) {
    Json jsData = new Json();
    jsData.put("operator", operator);
    jsData.put("circle", circle);
    return request(localLogger, caller, "getPlanHeader", jsData);
  }

  public int getOpcrForImsi(MuEnvironment localLogger, Object caller, String imsi) {

    Json jsData = new Json();
    jsData.put("imsi", imsi);
    return request(localLogger, caller, "getOpcrForImsi", jsData);
  }

  /**
   * op and cr are sent under the keys operator and circle, matching the other operator and circle
   * requests.
   */
  public int getPlansLastCheckTs(MuEnvironment localLogger, Object caller, String op, String cr) {
    Json jsData = new Json();
    jsData.put("operator", op);
    jsData.put("circle", cr);

    return request(localLogger, caller, "getPlansLastCheckTs", jsData);
  }

  /**
   * Uses the request overload that takes no payload.
   */
  public int getChatBotData(MuEnvironment localLogger, Object caller) {
    return request(localLogger, caller, "getChatBotData");
  }
}
