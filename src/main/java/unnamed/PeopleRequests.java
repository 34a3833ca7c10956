/*
 * Singleton requester named "People" that maps each people action to a named request and returns
 * the int id from request so callers can match replies.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class PeopleRequests extends ApiRequester {

  private static PeopleRequests instance = new PeopleRequests();

  public static PeopleRequests getDefault(MuEnvironment env) {
    return instance;
  }

  private PeopleRequests() {
    super("People");
  }

  /**
   * The number is sent under "number" with the initConnection request.
   */
  public int addPrincipal(MuEnvironment env, final Object requesterObj, String number) {
    Json reqJson = new Json();
    reqJson.put("number", number);

    return request(env, requesterObj, "initConnection", reqJson);
  }

  public int getReminderStatus(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "reminderStatus");
  }

  public int deletePrincipal(MuEnvironment env, final Object requesterObj) {
    return request(env, requesterObj, "deletePrincipal");
  }

  /**
   * The reminder key goes under "pk" with the delLatestRemAtPrinc request.
   */
  public int dismissReminderAtPrincipal(MuEnvironment env, final Object requesterObj, String pk) {
    Json reqJson = new Json();
    reqJson.put("pk", pk);
    return request(env, requesterObj, "delLatestRemAtPrinc", reqJson);
  }
}
