/*
 * Holds one connected person, stored under the category "PeopleModel" and keyed by the verified
 * connection id. addPeople checks its inputs and builds a new instance stamped with the current
 * time. The Json constructor rebuilds an instance from the fields that toModelJson writes, and
 * updateConnection merges newer connection details into a stored instance. getPrincipal looks at
 * every stored person to find a lone principal.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

class PeopleModel extends UModel {
  static final String CATEGORY = "PeopleModel";

  private String verifiedConnectionId;
  private String number;
  private boolean paired;
  private SubscriberRole role;
  private long connTs;
  private JsonArray simInfo;
  private String connName;
  private byte[] photo;

  private static final String CONN_NAME = "connName";
  private static final String NUMBER = "number";
  private static final String VERIFIED_ID = "verifiedConnectionId";
  private static final String PAIRED = "paired";
  private static final String ROLE = "role";
  private static final String SIM_INFO = "simInfo";
  private static final String CONN_DETAILS = "connDetails";
  private static final String FIRST_NAME = "firstName";
  private static final String LAST_NAME = "lastName";
  private static final String CONN_TS = "connTs";
  private static final String PHOTO = "photo";

  private static final int VERSION = 1;
  private static final MuEnvironment lib = MuEnvironment.get(CATEGORY);

  /**
   * Rebuilds an instance from stored fields. The id and role are read with getString, while the
   * rest fall back to defaults when absent, such as false for paired and Long.MIN_VALUE for
   * connTs.
   */
  private PeopleModel(String category, String pk, Json json, int version) {
    super(category, pk, json, version);

    verifiedConnectionId = json.getString(VERIFIED_ID);
    paired = json.optBoolean(PAIRED, false);
    connTs = json.optLong(CONN_TS, Long.MIN_VALUE);
    connName = json.optString(CONN_NAME, null);
    number = json.optString(NUMBER, null);
    role = SubscriberRole.getRole(json.getString(ROLE));
    simInfo = json.optJsonArray(SIM_INFO, null);
    photo = (byte[]) json.opt(PHOTO);
  }

  /**
   * Only addPeople calls this. The number is sanitized here, so "98765 43210" is kept as
   * "+919876543210", and connTs is the current time.
   */
  private PeopleModel(String verifiedConnectionId, SubscriberRole role, String phoneNumber,
      JsonArray simInfo, String connName, byte[] photo, boolean paired) {

    super(CATEGORY, null, null, VERSION);
    this.verifiedConnectionId = verifiedConnectionId;
    this.role = role;
    this.number = PhoneContact.sanitizeNumber(phoneNumber);
    this.simInfo = simInfo;
    this.connName = connName;
    this.paired = paired;
    this.photo = photo;
    this.connTs = lib.date.getTime();
  }

  @Override
  public String getPrimaryKey() {
    return verifiedConnectionId;
  }

  @Override
  public int toModelJson(Json json) {
    json.put(VERIFIED_ID, verifiedConnectionId);
    json.put(NUMBER, number);
    json.put(CONN_NAME, connName);
    json.put(CONN_TS, connTs);
    json.put(SIM_INFO, simInfo);
    json.put(PAIRED, paired);
    json.put(ROLE, role.value);
    json.put(PHOTO, photo);
    return 1;
  }

  /**
   * Feeds the trace log in updateConnection; unlike toModelJson it puts the role object itself.
   */
  public Json toJson() {
    Json json = new Json();
    json.put(CONN_NAME, connName);
    json.put(NUMBER, number);
    json.put(PAIRED, paired);
    json.put(ROLE, role);
    json.put(SIM_INFO, simInfo);
    json.put(VERIFIED_ID, verifiedConnectionId);
    json.put(CONN_TS, connTs);
    json.put(PHOTO, photo);

    return json;
  }

  /**
   * Returns null when no person is stored under connId. Otherwise a field changes only when the
   * incoming data carries it. "First" and "Last" give "First Last", and a blank last name gives
   * "First". A blank first name leaves the old name, even when a last name is present. paired is
   * read from the top level, not from connDetails.
   */
  static PeopleModel updateConnection(String connId, Json connJson) {
    PeopleModel people = find(PeopleModel.class, CATEGORY, connId);

    if (people != null) {

      Json connDetails = connJson.optJson(CONN_DETAILS);
      if (connDetails != null) {
        if (lib.string.isNotBlank(connDetails.optString(FIRST_NAME, null)))
          people.connName =
              connDetails.optString(FIRST_NAME, null)
                  + (lib.string.isNotBlank(connDetails.optString(LAST_NAME, null))
                      ? " " + connDetails.optString(LAST_NAME, null) : "");
        if (connDetails.optJsonArray(SIM_INFO, null) != null)
          people.simInfo = connDetails.optJsonArray(SIM_INFO, null);
        if (connDetails.opt(PHOTO) != null) people.photo = (byte[]) connDetails.opt(PHOTO);

      }

      if (connJson.has(PAIRED))
        people.paired = connJson.optBoolean(PAIRED, false);

      lib.log.trace("updated peopleModel:{}", people.toJson());
      return people;
    }
    return null;
  }

  /**
   * Asserts a non-blank id, a number that matches the Indian mobile pattern after sanitizing, and
   * a non-null role. A null connJson leaves an empty name, null SIM info and paired false, and the
   * photo always starts null.
   */
  static PeopleModel addPeople(String verifiedConnectionIdFromVapps,
      SubscriberRole role, String number, Json connJson) {

    lib.asserT(
        lib.string.isNotBlank(verifiedConnectionIdFromVapps) && PhoneContact.isValidIndianMobile(number)
            && role != null,
        "trying to create one connection for which verifiedConnectionId or number or role is not valid");

    String realName = "";
    JsonArray simInfo = null;
    boolean paired = false;

    if (connJson != null) {
      String firstName = connJson.optString(FIRST_NAME, null);
      String lastName = connJson.optString(LAST_NAME, null);
      realName += lib.string.isNotBlank(firstName) ? firstName : "";
      // The space is added only after a first name, so a lone last name "Last" gives "Last".
      realName += lib.string.isNotBlank(lastName)
          ? (realName.isEmpty() ? lastName : " " + lastName) : "";

      paired = connJson.optBoolean(PAIRED, false);
      simInfo = connJson.optJsonArray(SIM_INFO, null);
    }

    lib.log.trace("{}, {}, {}, {}, {}", role, number, simInfo, realName, paired);

    PeopleModel people = new PeopleModel(verifiedConnectionIdFromVapps, role, number, simInfo,
        realName, null, paired);

    return people;
  }

  static boolean deletePeople(String connectionId) {
    return hardDelete(CATEGORY, connectionId);
  }

  JsonArray getSimInfo() {
    return simInfo;
  }

  String getNumber() {
    return number;
  }

  String getVerifiedId() {
    return verifiedConnectionId;
  }

  boolean isPaired() {
    return paired;
  }

  String getConnectionName() {
    return connName;
  }

  long getConnTs() {
    return connTs;
  }

  /**
   * Returns a person only when exactly one is stored and it has the PRINCIPAL role. With zero or
   * several stored people the result is null.
   */
  static PeopleModel getPrincipal() {
    List<PeopleModel> peopleModelList = all(CATEGORY, PeopleModel.class);
    if (peopleModelList.size() == 1
        && peopleModelList.get(0).role == SubscriberRole.PRINCIPAL)
      return peopleModelList.get(0);
    return null;
  }

}
