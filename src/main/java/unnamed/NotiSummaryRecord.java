/*
 * Holds one notification request and its action, and converts it to and from Json. create records
 * an unanswered request with action NO_ACTION and action time 0, while createWithAction stamps the
 * current time. toSerialString and fromSerialString round-trip all five fields, and toJson gives a
 * reporting form in which a non-blank campaignId replaces the tag.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Represents a record for a notification action.
 */
class NotiSummaryRecord implements SerialStringable {

  private final static MuEnvironment toolkit = MuEnvironment.get("NotiSummary");

  /**
   * Leaves every field empty for fromSerialString to fill.
   */
  @SuppressWarnings("unused")
  private NotiSummaryRecord() {/*Serial string */}

  private NotiSummaryRecord(String tag, long reqTime, long actionTime, String action, String campaignId) {
    this.tag = tag;
    this.reqTime = reqTime;
    this.actionTime = actionTime;
    this.action = action;
    this.campaignId = campaignId;
  }

  private String tag;
  private long reqTime, actionTime;
  private String action, campaignId;

  static NotiSummaryRecord create(String tag, long reqTime, String campaignId) {
    return new NotiSummaryRecord(tag, reqTime, 0L, "NO_ACTION", campaignId);
  }

  static NotiSummaryRecord createWithAction(String tag, long reqTime, String action, String campaignId) {
    return new NotiSummaryRecord(tag, reqTime, toolkit.date.getTime(), action, campaignId);
  }

  String getTag() {
    return tag;
  }

  long getReqTime() {
    return reqTime;
  }

  long getActionTime() {
    return actionTime;
  }

  Json toJson() {
    Json json = new Json();
    // For example, tag t1 with campaignId c9 reports tag c9; with a blank campaignId it reports
    // t1.
    json.put("tag", toolkit.string.isNotBlank(campaignId) ? campaignId : tag);
    json.put("reqTS", reqTime);
    json.put("actionTS", actionTime);
    json.put("action", action);
    return json;
  }

  @Override
  public String toSerialString() {
    Json map = new Json();
    map.put("tag", tag);
    map.put("reqTime", reqTime);
    map.put("actionTime", actionTime);
    map.put("action", action);
    map.put("campaignId", campaignId);
    return map.toString();
  }

  @Override
  public void fromSerialString(String serialString) {
    Json map = toolkit.string.toJson(serialString);
    tag = map.optString("tag", null);
    // Missing times come back as Long.MIN_VALUE, not 0, so a restored record differs from one made
    // by create.
    reqTime = map.optLong("reqTime", Long.MIN_VALUE);
    actionTime = map.optLong("actionTime", Long.MIN_VALUE);
    action = map.optString("action", null);
    campaignId = map.optString("campaignId", null);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NotiSummaryRecord that = (NotiSummaryRecord) o;

    // Equality uses the tag, both times and the action, and ignores campaignId. hashCode uses the
    // same four fields, so the two stay consistent.
    return toolkit.string.equals(tag, that.tag)
        && reqTime == that.reqTime
        && actionTime == that.actionTime
        && toolkit.string.equals(action, that.action);

  }

  @Override
  public int hashCode() {
    int result = tag.hashCode();
    result = 31 * result + (action != null ? action.hashCode() : 0);
    result = 31 * result + (int) (reqTime ^ (reqTime >>> 32));
    result = 31 * result + (int) (actionTime ^ (actionTime >>> 32));
    return result;
  }

}
