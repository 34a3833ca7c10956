/*
 * Holds one day's per-interface usage as a persisted model: each interface id maps to an array of
 * 48 DataBucket slots, kept with an integer date stamp. A new day starts from the public
 * constructor with an empty map. The private constructor rebuilds the map from the JSON that
 * toModelJson writes under the DATE_STAMP and IFACE_ID_BUCKETS keys. Callers get the live map and
 * arrays, not copies.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CurrentDayData extends UModel {

    /**
     * Category and primary key passed to UModel; getPrimaryKey returns CUR_DAY_PK whatever the
     * date stamp is.
     */
    final static String CATEGORY = "DATA_METER_CUR_DAY";
    final static String CUR_DAY_PK = "CUR_DAY";
    /**
     * Returned from toModelJson as the version of the JSON it writes.
     */
    private final static int VERSION = 1;

    private static final String DATE_STAMP = "DATE_STAMP";
    private static final String IFACE_ID_BUCKETS = "IFACE_ID_BUCKETS";

    private int dateStamp;
    private Map /* <ifaceId, DataBucket[]>*/ ifaceIdBuckets;

    CurrentDayData(int dateStamp) {
        // null for the model JSON, since a new day has no stored data yet.
        super(CATEGORY, CUR_DAY_PK, null, VERSION);
        this.dateStamp = dateStamp;
        this.ifaceIdBuckets = new HashMap();
    }

    private CurrentDayData(String category, String primaryKey, Json modelJson, int version) {
        super(category, primaryKey, modelJson, version);
        // The date stamp is read with getInt, while the bucket map is read with optNewJson.
        this.dateStamp = modelJson.getInt(DATE_STAMP);

        ifaceIdBuckets = new HashMap();
        Json ifaceIdBucketsJson = modelJson.optNewJson(IFACE_ID_BUCKETS);

        Iterator impKeysIter = ifaceIdBucketsJson.keySet().iterator();
        while (impKeysIter.hasNext()) {
            String ifaceId = (String) impKeysIter.next();
            List bucketList = ifaceIdBucketsJson.optList(ifaceId, DataBucket.class);

            // Slots past the end of the stored list stay null, so a list of 30 buckets leaves 18
            // trailing null entries rather than empty buckets.
            DataBucket[] buckets = new DataBucket[48];
            bucketList.toArray(buckets);
            ifaceIdBuckets.put(ifaceId, buckets);
        }
    }

    int getDateStamp() {
        return dateStamp;
    }

    /**
     * Returns the map itself, so changes made by callers alter this model.
     */
    Map getIfaceIdBuckets() {
        return ifaceIdBuckets;
    }

    /**
     * Returns null when no array was stored for this interface id.
     */
    DataBucket[] getIfaceIdBuckets(String ifaceId) {
        return (DataBucket[]) ifaceIdBuckets.get(ifaceId);
    }

    /**
     * Unlike deserialized arrays, every one of the 48 slots holds a fresh empty bucket.
     */
    static DataBucket[] getEmptyBuckets() {
        DataBucket[] buckets = new DataBucket[48];
        for (int i = 0; i < 48; i++)
            buckets[i] = new DataBucket();
        return buckets;
    }

    /**
     * Copies each array into an ArrayList, null slots included, and writes it under its interface
     * id. It then stores the date stamp and that nested object in modelJson and returns VERSION.
     */
    @Override
    public int toModelJson(Json modelJson) {

        Json ifaceIdBucketsJson = new Json();

        for (Object ifaceId : ifaceIdBuckets.keySet()) {
            ArrayList<DataBucket> buckets = new ArrayList<DataBucket>();
            DataBucket[] users = (DataBucket[]) ifaceIdBuckets.get(ifaceId);
            Collections.addAll(buckets, users);
            ifaceIdBucketsJson.put((String) ifaceId, buckets);
        }

        // Data Related
        modelJson.put(DATE_STAMP, dateStamp);
        modelJson.put(IFACE_ID_BUCKETS, ifaceIdBucketsJson);
        return VERSION;
    }

    @Override
    public String toString() {
        return "CurrentDayData{" +
                "dateStamp: " + dateStamp +
                ", ifaceIdData: " + ifaceIdBuckets +
                '}';
    }

    @Override
    public String getPrimaryKey() {
        return CUR_DAY_PK;
    }
}
