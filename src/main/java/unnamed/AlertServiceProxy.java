/*
 * Forwards alert-center calls through ApiRequester as named requests. Each call packs its
 * arguments into a Json body and returns the int that request gives back. The request names match
 * the AlertManager methods.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class AlertServiceProxy extends ApiRequester {

  private static AlertServiceProxy instance = new AlertServiceProxy();

  public static AlertServiceProxy getDefault(MuEnvironment parent) {
    return instance;
  }


  private AlertServiceProxy() {
    // Every request from this proxy goes to the 'Alert' service.
    super("Alert");
  }


  public int getClientAlertGroups(MuEnvironment parent, Object caller) {
    Json json = new Json();
    return request(parent, caller, "getClientAlertGroups", json);
  }


  public int setUserPref(MuEnvironment parent, Object caller, String groupname, boolean pref) {
    Json json = new Json();
    // The payload keys are 'group' and 'userPref'; dismiss uses 'id' and the threshold setter uses
    // 'dataThreshold'.
    json.put("group", groupname);
    json.put("userPref", pref);
    return request(parent, caller, "setUserPref", json);
  }


  public int dismiss(MuEnvironment parent, Object caller, String id) {
    Json json = new Json();
    json.put("id", id);
    return request(parent, caller, "dismiss", json);
  }


  public int getDataThreshold(MuEnvironment parent, Object caller) {
    Json json = new Json();
    return request(parent, caller, "getDataThreshold", json);
  }


  public int setDataThreshold(MuEnvironment parent, Object caller, int threshold) {
    Json json = new Json();
    json.put("dataThreshold", threshold);
    return request(parent, caller, "setDataThreshold", json);
  }
}
