/*
 * Holds one partner invocation event and converts it to JSON forms: vendor, install state,
 * versions, SIM and operator details, recharge code and number, network generation and plan id.
 * toSerialString and fromSerialString form a round trip through a JSON string for
 * SerialStringable. toStorageJson and toPendingJson build narrower maps, and isSameVendorAndType
 * compares two maps on their vendor and type keys. setInstallVersion records an install after
 * construction.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class PartnerRecord implements SerialStringable {

  /**
   * The network generation is captured at construction time. installTs starts at Long.MIN_VALUE
   * and stays there until setInstallVersion runs.
   */
  PartnerRecord(String vendor, long eventts, InstallState state, int currentVersion, int reqVersion, String serial, String operator, String circle, int rc, String mode, String rchNum, Json planId) {
    this.vendor = vendor;
    this.eventTs = eventts;
    this.invocationState = state;
    this.curVersion = currentVersion;
    this.reqVersion = reqVersion;
    this.simSerial = serial;
    this.operator = operator;
    this.circle = circle;
    this.rc = rc;
    this.rchNum = rchNum;
    this.invocationMode = mode;
    this.networkType = toolkit.android.getCurrentNetworkGeneration();
    this.planId = planId;
    this.installTs = Long.MIN_VALUE;  // will be set in case of installation
  }

  String getVendor() {
    return vendor;
  }

  long getEventTs() {
    return eventTs;
  }

  /**
   * Stamps installTs with the current time. The network generation is replaced only when it is not
   * NO_DATA, so a record installed while offline keeps the generation seen at construction.
   */
  void setInstallVersion(int v) {
    this.installVersion = v;
    this.installTs = toolkit.date.getTime();

    if (toolkit.android.getCurrentNetworkGeneration() != NetworkType.NO_DATA)
      networkType = toolkit.android.getCurrentNetworkGeneration();
  }

  int getRc() {
    return rc;
  }

  String getOperator(){
    return operator;
  }

  String getCircle(){
    return circle;
  }

  String getRchNum(){
    return rchNum;
  }

  Json getPlanId(){
    return planId;
  }

  /**
   * Used before fromSerialString, which fills in every field.
   */
  private PartnerRecord() {
  }

  private static final MuEnvironment toolkit = MuEnvironment.get("PartnerRecord");

  private int installVersion, curVersion, reqVersion;
  private String simSerial, operator, circle, rchNum, invocationMode;
  private int rc;
  private long installTs;  // when was it installed
  private NetworkType networkType;

  private String vendor;

  private long eventTs;

  private Json planId;

  private InstallState invocationState;

  @Override
  public void fromSerialString(String serial) {

    // Missing keys fall back to sentinels: null for strings, Integer.MIN_VALUE for ints and
    // Long.MIN_VALUE for longs, which matches the installTs default. networkType alone is read
    // with getString rather than an opt read.
    Json json = toolkit.string.toJson(serial);

    vendor = json.optString("vendor", null);
    eventTs = json.optLong("eventTs", Long.MIN_VALUE);
    invocationState = InstallState.getType(json.optString("invocationState", null));
    curVersion = json.optInt("curVersion", Integer.MIN_VALUE);
    reqVersion = json.optInt("reqVersion", Integer.MIN_VALUE);
    installVersion = json.optInt("installVersion", Integer.MIN_VALUE);
    simSerial = json.optString("simSerial", null);
    operator = json.optString("operator", null);
    circle = json.optString("circle", null);
    rc = json.optInt("rc", Integer.MIN_VALUE);
    invocationMode = json.optString("invocationMode", null);
    rchNum = json.optString("rchNum", null);
    networkType = NetworkType.get(json.getString("networkType"));
    planId = json.optJson("planId");
    installTs = json.optLong("installTs", Long.MIN_VALUE);
  }

  @Override
  public String toSerialString() {

    Json json = new Json();
    json.put("vendor", vendor);
    json.put("eventTs", eventTs);
    // invocationState and networkType are dereferenced here, so both must be non-null before
    // serializing.
    json.put("invocationState", invocationState.state);
    json.put("curVersion", curVersion);
    json.put("reqVersion", reqVersion);
    json.put("installVersion", installVersion);
    json.put("simSerial", simSerial);
    json.put("operator", operator);
    json.put("circle", circle);
    json.put("rc", rc);
    json.put("rchNum", rchNum);
    json.put("networkType", networkType.type);
    json.put("invocationMode", invocationMode);
    json.put("planId", planId);

    json.put("installTs", installTs);

    return json.toString();
  }

  /**
   * Writes the same keys as toSerialString except planId.
   */
  public Json toStorageJson() {
    Json json = new Json();
    json.put("vendor", vendor);
    json.put("eventTs", eventTs);
    json.put("invocationState", invocationState.state);
    json.put("curVersion", curVersion);
    json.put("reqVersion", reqVersion);
    json.put("installVersion", installVersion);
    json.put("simSerial", simSerial);
    json.put("operator", operator);
    json.put("circle", circle);
    json.put("rc", rc);
    json.put("rchNum", rchNum);
    json.put("networkType", networkType.type);
    json.put("invocationMode", invocationMode);
    json.put("installTs", installTs);
    return json;
  }


  /**
   * Of the methods here, only toPendingJson writes a type key. The value read for type is cast to
   * String, and two absent vendors or types are passed to the comparison as nulls.
   */
  static boolean isSameVendorAndType(Json pastStorage , Json currentStorage){

    String pastVendor = pastStorage.optString("vendor", null);
    String curVendor = currentStorage.optString("vendor", null);

    String pastType = (String) pastStorage.opt("type");
    String curType = (String) currentStorage.opt("type");

    return toolkit.string.equals(pastVendor, curVendor) &&
        toolkit.string.equals(pastType, curType);

  }

  Json toPendingJson() {
    Json json = new Json();
    // Only NOT_INSTALLED and NEED_UPDATE map to a name. For any other state, type is written as
    // the empty string.
    String type = "";

    json.put("vendor", vendor);
    if (invocationState == InstallState.NOT_INSTALLED)
      type = "install";
    else if (invocationState == InstallState.NEED_UPDATE)
      type = "update";
    json.put("type", type);
    json.put("invocationMode", invocationMode);
    json.put("networkType", networkType.type);
    json.put("curVersion", curVersion);
    json.put("reqVersion", reqVersion);

    return json;
  }
}
