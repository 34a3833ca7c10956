/*
 * Captures cumulative per-uid and total traffic counters for Wi-Fi and SIM at one moment, tagged
 * with its date stamp and half-hour slot. Two snapshots are diffed into a DataBucket built from
 * the per-uid differences plus the difference of the snapshot totals; a gap between the two is
 * either logged or, for SIM, booked as residue. Snapshots round-trip through a JSON string.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class UsageSnapshot implements SerialStringable {

    private static final MuEnvironment log = MuEnvironment.get("Snapshot");

    private long timeStamp;
    private int dateStamp;
    private int bucketId;

    private Map<Integer, DataSnap> wifiAppMap;
    private Map<Integer, DataSnap> simAppMap;

    private DataSnap wifiTotal;
    private DataSnap simTotal;

    /**
     * Leaves every field unset; fromSerialString or the setters must fill both maps before
     * toSerialString, which iterates them.
     */
    UsageSnapshot() {

    }

    /**
     * Date stamp and slot are derived once from the timestamp here and are not recomputed by
     * setWifi or setSim.
     */
    UsageSnapshot(long timeStamp, Map<Integer, DataSnap> wifiAppMap,
                  Map<Integer, DataSnap> simAppMap, DataSnap wifiTotal, DataSnap simTotal) {

        this.timeStamp = timeStamp;
        this.dateStamp = log.date.getDateStampInt(timeStamp);
        this.bucketId = DataMeterUtils.getSlotIndex(timeStamp);

        this.wifiAppMap = wifiAppMap;
        this.simAppMap = simAppMap;

        this.wifiTotal = wifiTotal;
        this.simTotal = simTotal;
    }

    long getTime() {
        return  timeStamp;
    }

    int getDateStamp() {
        return dateStamp;
    }

    int getSlot() {
        return bucketId;
    }

    /**
     * True when both snapshots fall in the same half-hour slot of the same day; only the derived
     * fields are compared, not the raw timestamps.
     */
    boolean isSameSlot(UsageSnapshot usageSnapshot1) {
        return  (usageSnapshot1.dateStamp == this.dateStamp) &&
                (usageSnapshot1.bucketId == this.bucketId);
    }

    /**
     * Same test as isSameSlot.
     */
    boolean isSameBucketAs(UsageSnapshot usageSnapshot) {
        return  (usageSnapshot.dateStamp == this.dateStamp) &&
                (usageSnapshot.bucketId == this.bucketId);
    }

    DataSnap getWifiTotal() {
        return wifiTotal;
    }
    DataSnap getSimTotal() {
        return simTotal;
    }

    Map<Integer, DataSnap> getWifiAppMap() {
        return wifiAppMap;
    }

    Map<Integer, DataSnap> getSimAppMap() {
        return simAppMap;
    }

    void setWifi(Map<Integer, DataSnap> wifiAppMap, DataSnap wifiTotal) {
        this.wifiAppMap = wifiAppMap;
        this.wifiTotal = wifiTotal;
    }

    void setSim(Map<Integer, DataSnap> simAppMap, DataSnap simTotal) {
        this.simAppMap = simAppMap;
        this.simTotal = simTotal;
    }

    static UsageSnapshot create(long timeStamp) {
        return new UsageSnapshot(timeStamp, new HashMap<Integer, DataSnap>(), new HashMap<Integer, DataSnap>(),
                new DataSnap(), new DataSnap());
    }


    static DataBucket diffWifi(UsageSnapshot oldSnapshot, UsageSnapshot newSnapshot,
                               long diffTolerance, String interfaceId, boolean wifiDiffLogging) {

        Map<Integer, DataSlice> dataSliceMap = diffAppMaps(oldSnapshot.wifiAppMap, newSnapshot.wifiAppMap,
                interfaceId);
        // The interface total comes from the snapshot totals, independent of the per-app sum
        // computed next.
        DataSlice snapDataSlice = DataSlice.subtractSnaps(oldSnapshot.wifiTotal, newSnapshot.wifiTotal);

        DataSlice appDataSlice = new DataSlice();
        for (DataSlice dataSlice: dataSliceMap.values())
            appDataSlice = DataSlice.sum(appDataSlice, dataSlice);

        // A Wi-Fi mismatch is only logged, and only when logging is enabled; the app entries are
        // returned unadjusted.
        long usageMismatch = Math.abs(snapDataSlice.getTotal() - appDataSlice.getTotal());
        if (usageMismatch > diffTolerance) {
            if (wifiDiffLogging)
                log.dataBug("DATA_METERING_NOT_ACCURATE", "For wifi: {}", interfaceId);
        }

        return new DataBucket(dataSliceMap, NetworkType.WIFI, snapDataSlice);
    }

    static DataBucket diffSim(UsageSnapshot oldSnapshot, UsageSnapshot newSnapshot, long diffTolerance,
                              boolean residueGoesToOthers, NetworkType networkType, String interfaceId,
                              boolean mobileDiffLogging) {

        Map<Integer, DataSlice> dataSliceMap = diffAppMaps(oldSnapshot.simAppMap, newSnapshot.simAppMap,
                interfaceId);
        DataSlice snapDataSlice = DataSlice.subtractSnaps(oldSnapshot.simTotal, newSnapshot.simTotal);

        DataSlice appDataSlice = new DataSlice();
        for (DataSlice dataSlice: dataSliceMap.values())
            appDataSlice = DataSlice.sum(appDataSlice, dataSlice);

        // Signed here: positive means the SIM total exceeds what apps account for. For example a
        // total of 1,000 and an app sum of 850 give 150, which with residueGoesToOthers is added
        // under the pseudo uid and skips the accuracy check; a negative mismatch, or residue
        // booking turned off, falls through to the tolerance check.
        long usageMismatch = snapDataSlice.getTotal() - appDataSlice.getTotal();
        if (residueGoesToOthers && (usageMismatch > 0)) {
            DataSlice residueSlice = new DataSlice(0, usageMismatch, 0, 0);
            // unattributed sim usage is booked under a pseudo uid
            dataSliceMap.put(-500, residueSlice);

        } else if (Math.abs(usageMismatch) > diffTolerance) {
            if (mobileDiffLogging)
                log.dataBug("DATA_METERING_NOT_ACCURATE", "For sim : {}", interfaceId);
        }

        return new DataBucket(dataSliceMap, networkType, snapDataSlice);
    }

    private static  Map<Integer, DataSlice> diffAppMaps(Map<Integer, DataSnap> startUidToDataSnapMap,
                                                        Map<Integer, DataSnap> endUidToDataSnapMap,
                                                        String interfaceId) {

        Map<Integer, DataSlice> uidToDataSliceMap = new HashMap<>();

        // Only uids present in the start map are diffed, so a uid that first appears in the end
        // map contributes nothing for this interval.
        for (int uid: startUidToDataSnapMap.keySet()) {
            DataSnap startDataSnap = startUidToDataSnapMap.get(uid);
            DataSnap endDataSnap = endUidToDataSnapMap.get(uid);

            DataSlice dataSlice = DataSlice.subtractSnaps(startDataSnap, endDataSnap);
            // A delta with any negative part is logged and replaced by an empty slice, so it
            // cannot reduce totals.
            if (!dataSlice.isNonNegative()) {
                Pair<String, String> pair = log.ad.appMonitor.getUidPackAndName(uid);
                log.dataBugWithSupportingData("VALUES_NOT_MONOTONIC", interfaceId,
                        "{}, {}", uid, pair.first);
                dataSlice = new DataSlice();
            }

            // Uids with no usage in the interval are left out of the result map.
            if (dataSlice.getTotal() > 0)
                uidToDataSliceMap.put(uid, dataSlice);
        }

        return uidToDataSliceMap;
    }

    @Override
    public String toSerialString() {
        Json json = new Json();
        json.put("TIME_STAMP", timeStamp);
        json.put("DATE_STAMP", dateStamp);
        json.put("BUCKET_ID", bucketId);

        json.put("WIFI_TOTAL", wifiTotal);
        json.put("SIM_TOTAL", simTotal);

        // JSON object keys are strings, so uids are written as decimal text and parsed back with
        // toInt in fromSerialString.
        Json uidMap = new Json();
        for (int uid : wifiAppMap.keySet()) {
            DataSnap dataSnap = wifiAppMap.get(uid);
            uidMap.put(String.valueOf(uid), dataSnap);
        }
        json.put("WIFI_APP_MAP", uidMap);

        uidMap = new Json();
        for (int uid : simAppMap.keySet()) {
            DataSnap dataSnap = simAppMap.get(uid);
            uidMap.put(String.valueOf(uid), dataSnap);
        }
        json.put("SIM_APP_MAP", uidMap);

        return json.toString();
    }

    @Override
    public void fromSerialString(String objectSerial) {
        // Reads the same keys toSerialString writes; both app maps are rebuilt as new HashMaps,
        // replacing any previous contents.
        Json json = log.string.toJson(objectSerial);
        timeStamp = json.getLong("TIME_STAMP");
        dateStamp = json.getInt("DATE_STAMP");
        bucketId = json.getInt("BUCKET_ID");

        wifiTotal = (DataSnap) json.opt("WIFI_TOTAL", DataSnap.class);
        simTotal = (DataSnap) json.opt("SIM_TOTAL", DataSnap.class);

        wifiAppMap = new HashMap<>();
        Json uidMap = json.optNewJson("WIFI_APP_MAP");
        for (String uidStr: (Set<String>) uidMap.keySet()) {
            DataSnap dataSnap = (DataSnap) uidMap.opt(uidStr, DataSnap.class);
            wifiAppMap.put(log.string.toInt(uidStr), dataSnap);
        }

        simAppMap = new HashMap<>();
        uidMap = json.optNewJson("SIM_APP_MAP");
        for (String uidStr: (Set<String>) uidMap.keySet()) {
            DataSnap dataSnap = (DataSnap) uidMap.opt(uidStr, DataSnap.class);
            simAppMap.put(log.string.toInt(uidStr), dataSnap);
        }
    }

    @Override
    public String toString() {
        return "Snapshot{" +
                ", ts: " + timeStamp +
                ", ds: " + dateStamp +
                ", bucketId: " + bucketId +
                ", wifiTotal: " + wifiTotal +
                ", simTotal: " + simTotal +
                ", wifiAppMap: " + wifiAppMap +
                ", simAppMap: " + simAppMap +
                "}";
    }
}
