/*
 * Persists a request in the UPacket table, keyed by its creation timestamp, so it can be sent
 * later. newInstance wraps any Beamable and captures the current location, app version, endpoint
 * priority and a sending time from ApiEndpoint.getSyncTime. allActive loads the queue and
 * hard-deletes expired rows. List loads drop the payload, and getData reloads it on demand.
 */
package unnamed;

import android.location.Location;
import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

class UploadPacket extends AbstractRecord implements Beamable {

  private final static MuEnvironment helper = MuEnvironment.get("UPacket");

  private static final String CREATE_TS = "createTs";
  private static final String RESPONSE_ID = "responseId";
  static final String SENDING_TIME = "sendingTime";

  // request Beamable part
  private static final String API = "api";
  private static final String DATA = "data";
  private static final String APP_VERSION = "appVersion";
  private static final String LOCATION = "location";
  static final String PRIORITY = "priority";

  private static final TableSchema schema;
  /**
   * Four hours in milliseconds: 1000 × 3600 × 4 = 14,400,000.
   */
  static final long FAILURE_DELAY_DUR = 1000L * 3600 * 4;

  private long createTs;
  private int responseId;
  private long sendingTime;

  // request Beamable part
  private String api;
  private String data;
  private String appVersion;
  private LocationSnapshot location;
  private Priority priority;

  private UploadPacket() {
    this.appVersion = helper.android.appVersionName();
  }

  private UploadPacket(Beamable packet) {
    this();

    Location ll = LocationProvider.getLastLocation();
    if (ll != null) {
      location = LocationSnapshot.of(ll);
    }

    ApiEndpoint apiEndpoint = packet.getApi();
    responseId = packet.getRequestId();
    api = packet.getApiTail();
    createTs = packet.getCreateTs();
    // Stored as a string and parsed again on each getData call.
    data = packet.getData().toString();
    priority = apiEndpoint.priority;
    sendingTime = apiEndpoint.getSyncTime();

    helper.log.trace("Creating UPacket for:{}", getApiTail());
  }

  static TableSchema getSchema() {
    return schema;
  }

  static List<UploadPacket> allActive() {
    List<UploadPacket> list = schema.list();
    Iterator<UploadPacket> iter = list.iterator();
    while (iter.hasNext()) {
      UploadPacket beamable = iter.next();
      // Expired rows are removed from the database and from the returned list in the same pass, so
      // callers see only live packets.
      if (beamable.isExpired()) {
        beamable.hardDelete();
        iter.remove();
      }
    }

    helper.log.trace("Returning packet count:{}", list.size());
    return list;
  }

  static UploadPacket newInstance(Beamable beamable) {
    // An UploadPacket is returned as it is, so requeuing it keeps its original key and captured
    // fields.
    return beamable instanceof UploadPacket ?
        (UploadPacket) beamable : new UploadPacket(beamable);
  }

  void purge() {
    if (data != null) {
      helper.log.trace("Purging UPacket:{}", getApiTail());
      // Frees the payload in memory only; getData calls reload to restore it.
      data = null;
    }
  }

  String getAppVersion() {
    return appVersion;
  }

  LocationSnapshot getLocation() {
    return location;
  }

  Priority getPriority() {
    return priority;
  }

  UploadPacket setPriority(Priority priority) {
    this.priority = priority;
    return this;
  }

  UploadPacket setSendingTime(long time) {
    this.sendingTime = time;
    return this;
  }

  long getSendingTime() {
    return sendingTime;
  }

  boolean isReadyToSend() {
    // The comparison is strictly later, so a packet is not ready at exactly its sending time.
    return helper.date.getTime() > sendingTime;
  }

  boolean isExpired() {

    // Soft-deleted packets count as expired. Until device info is done or postInitReq, no other
    // packet expires.
    if (isSoftDeleted()) return true;

    ApiEndpoint apiEndpoint = getApi();

    if (apiEndpoint.maxAgeMs < 0) return false;

    String deviceInfoStatus = (String) helper.app.getInitState("deviceInfo", "notDone");
    if (!helper.string.equalsAny(deviceInfoStatus, "done", "postInitReq")) return false;

    int maxAllowedDays = (Integer) helper.app.getUserConfig("maxOfflineDays");
    Calendar cal = helper.date.getCalendarInstance();
    helper.date.setToBeginningOfDay(cal);
    // The cutoff is the start of the day maxOfflineDays days back. With 3, a packet whose maxAgeMs
    // is zero expires if it was created before midnight three days ago.
    cal.add(Calendar.DATE, -maxAllowedDays);

    // With a positive maxAgeMs, a packet has expired once createTs plus maxAgeMs is before now.
    boolean notExpired = (apiEndpoint.maxAgeMs == 0L) ? getCreateTs() >= cal.getTimeInMillis() :
        getCreateTs() + apiEndpoint.maxAgeMs >= helper.date.getTime();

    return !notExpired;
  }

  @Override
  public String getApiTail() {
    return api;
  }

  @Override
  public int getRequestId() {
    return responseId;
  }

  @Override
  public ApiEndpoint getApi() {
    // Parsed from the stored path on each call; a path that no pattern matches throws.
    return ApiEndpoint.fromPath(api);
  }

  @Override
  public Json getData() {
    if (data == null) {
      reload();
    }
    helper.asserT(data != null, "Packet Data is null after reload");
    return helper.string.toJson(data);
  }

  @Override
  public long getCreateTs() {
    return createTs;
  }

  @Override
  public void handleInsertException() {
    // Only a primary-key clash is retried: createTs moves forward one millisecond (1000 becomes
    // 1001) and insert runs again. Other insert failures are not retried here.
    if (schema.select(createTs) != null) {
      ++createTs;
      insert();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || !(o instanceof UploadPacket)) return false;

    UploadPacket beamable = (UploadPacket) o;

    // Identity is the creation timestamp alone, matching the primary key.
    return createTs == beamable.createTs;
  }

  @Override
  public int hashCode() {
    // Folds the two halves of the long together, the same way Long.hashCode does.
    return (int) (createTs ^ (createTs >>> 32));
  }

  @Override
  public void afterSelect(SelectMode selectMode) {
    super.afterSelect(selectMode);
    // List loads do not keep the payload in memory; getData reloads it when needed.
    if (selectMode == SelectMode.LIST) {
      data = null;
    }
  }

  @Override
  public String toString() {
    return "UPacket{createTs: "+createTs+", responseId: "+responseId+", sendingTime: "+sendingTime+", api: '"+api+"', data: '"+data+"', appVersion: '"+appVersion+"', location: "+location+", priority: "+priority+"}";
  }

  static {
    SchemaBuilder builder = new TableSchemaBuilder(UploadPacket.class, "UPacket");

    builder.addColumn(CREATE_TS, long.class);
    builder.addColumn(RESPONSE_ID, int.class);
    builder.addColumn(SENDING_TIME, long.class);
    builder.addColumn(API, String.class);
    builder.addColumn(DATA, String.class);
    builder.addColumn(APP_VERSION, String.class);
    builder.addColumn(LOCATION, LocationSnapshot.class);
    builder.addColumn(PRIORITY, Priority.class);

    // Because createTs is the primary key, handleInsertException bumps it on a clash.
    builder.setPk(CREATE_TS);

    builder.addIndex(CREATE_TS, Pair.create(CREATE_TS, SortOrder.ASC));

    schema = builder.build();
  }
}
