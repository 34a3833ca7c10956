/*
 * Records one account balance reading for a SIM marker: when it was taken, its source type, the
 * account key, the balance and a bucket offset. It round-trips through a JSON string, with
 * toSerialString writing five upper-case keys and fromSerialString reading the same keys back into
 * the fields.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

class MarkerEntry implements SerialStringable {

    private static final MuEnvironment log = MuEnvironment.get("MarkerStruct");

    private long timeStamp;

    private String sourceType;
    private String accKey;
    private long accBal;

    private long bucketOffset;


    /**
     * Leaves every field at its default until fromSerialString fills it.
     */
    private MarkerEntry() {

    }

    MarkerEntry(long timeStamp, String sourceType, String accKey, long accBal, long bucketOffset) {
        this.timeStamp = timeStamp;
        this.sourceType = sourceType;
        this.accKey = accKey;
        this.accBal = accBal;
        this.bucketOffset = bucketOffset;
    }

    long getTimeStamp() {
        return timeStamp;
    }

    String getAccKey() {
        return accKey;
    }

    long getAccBal() {
        return accBal;
    }

    long getBucketOffset() {
        return bucketOffset;
    }

    @Override
    public String toSerialString() {
        Json markerJson = new Json();
        markerJson.put("TIME_STAMP",  timeStamp);
        markerJson.put("SOURCE_TYPE", sourceType);
        markerJson.put("ACC_KEY", accKey);
        markerJson.put("ACC_BAL", accBal);
        markerJson.put("BUCKET_OFFSET", bucketOffset);

        return markerJson.toString();
    }

    @Override
    public void fromSerialString(String objectSerial) {
        // Reads exactly the five keys toSerialString writes, so the two methods must change
        // together.
        Json markerJson = log.string.toJson(objectSerial);
        timeStamp = markerJson.getLong("TIME_STAMP");
        sourceType = markerJson.getString("SOURCE_TYPE");
        accKey = markerJson.getString("ACC_KEY");
        accBal = markerJson.getLong("ACC_BAL");
        bucketOffset = markerJson.getLong("BUCKET_OFFSET");
    }

    @Override
    public String toString() {
        return "MarkerStruct{" +
                "ts: " + timeStamp +
                ", sourceType: " + sourceType +
                ", accKey: " + accKey +
                ", accBal: " + accBal +
                ", bucketOffset: " + bucketOffset +
                "}";
    }
}
