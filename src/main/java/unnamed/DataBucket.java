/*
 * Holds one period's data usage as a per-app map of slices, a total slice and a dominant network
 * type. merge and combine fold several buckets into one: app slices are summed key by key through
 * mergeUsage and DataSlice.sum, and the network type is taken from the side with more traffic.
 * toSerialString and fromSerialString convert a bucket to and from a Json string keyed by
 * APPS_USAGE, DOM_NET_GEN and TOTAL_BYTES_USED.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DataBucket implements SerialStringable {

    private final static MuEnvironment TAG = MuEnvironment.get("Bucket");

    /**
     * Keys must be Integer app ids, because toSerialString casts each key to Integer; values are
     * DataSlice.
     */
    private Map /* <appId, DataSlice> */ appsUsage;
    private NetworkType domNetGen;
    private DataSlice totalUsage;

    /**
     * An empty bucket has a zero total, which merge treats the same as a missing bucket.
     */
    DataBucket() {
        appsUsage = new HashMap<>();
        domNetGen = NetworkType.NO_DATA;
        totalUsage = new DataSlice();
    }

    DataBucket(Map /* <appId, DataSlice> */ appsUsage, NetworkType domNetGen, DataSlice totalUsage) {
        this.appsUsage = appsUsage;
        this.domNetGen = domNetGen;
        this.totalUsage = totalUsage;
    }

    Map getUsageMap() {
        return appsUsage;
    }

    NetworkType getDomNetGen() {
        return domNetGen;
    }

    DataSlice getTotalSlice() {
        return totalUsage;
    }

    /**
     * A zero slice is the starting value, so an empty array gives a zero slice, and a bucket with
     * a null total is passed over by sum.
     */
    static DataSlice sumSlices(DataBucket[] buckets) {
        DataSlice totalUsage = new DataSlice();
        for (DataBucket bucket : buckets) {
            totalUsage = DataSlice.sum(totalUsage, bucket.getTotalSlice());
        }
        return totalUsage;
    }

    /**
     * A bucket with a zero total is dropped and the other one is returned as it is, so merging two
     * null buckets gives null. Example: totals 300 and 500 give a new bucket whose total is 800
     * and whose network type comes from the second bucket; on equal totals the second bucket also
     * wins.
     */
    static DataBucket merge(DataBucket b1, DataBucket b2) {

        if (b1 == null || b1.getTotalSlice().getTotal() == 0)
            return b2;
        if (b2 == null || b2.getTotalSlice().getTotal() == 0)
            return b1;

        DataSlice ts1 = b1.getTotalSlice();
        DataSlice ts2 = b2.getTotalSlice();
        NetworkType nt;
        Map appsUsage = mergeUsage(b1.getUsageMap(), b2.getUsageMap());
        DataSlice totalUsage = DataSlice.sum(ts1, ts2);

        // the bucket with more traffic decides the dominant network
        if (ts1.getTotal() > ts2.getTotal())
            nt = b1.getDomNetGen();
        else
            nt = b2.getDomNetGen();

        return new DataBucket(appsUsage, nt, totalUsage);
    }

    /**
     * Seeding with an empty bucket makes the first merge return the first element itself. The
     * network type chosen by merge is then replaced by the one DataMeterUtils.dominantType
     * computes over the whole array.
     */
    static DataBucket combine(DataBucket[] buckets) {
        DataBucket bucket = new DataBucket();
        for (DataBucket each : buckets) {
            bucket = DataBucket.merge(bucket, each);
        }
        return new DataBucket(bucket.appsUsage, DataMeterUtils.dominantType(buckets), bucket.totalUsage);
    }

    /**
     * When one map is empty the other map itself is returned, not a copy, so the result shares
     * entries with an input bucket.
     */
    static Map mergeUsage(Map appsUsage1, Map appsUsage2) {

        if (appsUsage1.isEmpty())
            return appsUsage2;
        if (appsUsage2.isEmpty())
            return appsUsage1;

        Map finalAppsUsage = new HashMap();

        // Every id found in either key set is visited once and gets a freshly summed or
        // passed-through slice.
        Collection appIdsSet = (Collection) TAG.collection.union(appsUsage1.keySet(), appsUsage2.keySet());
        for (Object appId : appIdsSet) {

            // An app present in only one map gets that map's slice, because sum passes the
            // non-null side through.
            DataSlice ds = DataSlice.sum((DataSlice) appsUsage1.get(appId), (DataSlice) appsUsage2.get(appId));
            finalAppsUsage.put(appId, ds);
        }
        return finalAppsUsage;
    }

    @Override
    public String toSerialString() {

        Json appJson = new Json();
        for (Object each : appsUsage.keySet()) {
            // The Integer key becomes a string, because Json keys are strings; fromSerialString
            // parses it back with toInt.
            appJson.put(String.valueOf((Integer) each), (SerialStringable) appsUsage.get(each));
        }

        Json bucketJson = new Json();
        bucketJson.put("APPS_USAGE", appJson);
        bucketJson.put("DOM_NET_GEN", domNetGen.type);
        bucketJson.put("TOTAL_BYTES_USED", totalUsage);

        return bucketJson.toString();
    }

    @Override
    public void fromSerialString(String serialStr) {

        Json bucketJson = TAG.string.toJson(serialStr);

        Json appJson = bucketJson.optNewJson("APPS_USAGE");
        Iterator iter = appJson.keySet().iterator();
        while (iter.hasNext()) {
            String appId = (String) iter.next();
            // Entries are added to the map already held, so this is meant for a freshly
            // constructed bucket with an empty map.
            appsUsage.put(TAG.string.toInt(appId), appJson.opt(appId, DataSlice.class));
        }

        // A missing network type falls back to NO_DATA.
        domNetGen = NetworkType.get(bucketJson.optString("DOM_NET_GEN", NetworkType.NO_DATA.type));
        totalUsage = (DataSlice) bucketJson.opt("TOTAL_BYTES_USED", DataSlice.class);
    }

    @Override
    public String toString() {
        return "Bucket{" +
                "appsUsage: " + appsUsage +
                ", domNetGen: " + domNetGen.type +
                ", total: " + totalUsage +
                '}';
    }
}
