/*
 * Keeps the live metering state in the "data_prefs" SharedPreferences: a start, a last and an
 * optional sim-start usage snapshot, the remembered sim serial and network type, and a map of
 * committed buckets by label. load must run first, because it reads the stored values and creates
 * the editor that every writer uses. Writers change the fields and then save through apply, which
 * writes in the background. commitSlotSnapshot and reset replace the whole state through
 * persistAll, while the others save only the keys they touch.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import in.zalridor.mu.ds.Json;

import java.util.HashMap;
import java.util.Map;

final class DataSharedPrefs {

    private final static MuEnvironment TAG = MuEnvironment.get("DataSharedPref");

    private SharedPreferences.Editor prefsEditor;
    private UsageSnapshot lastLiveSS, startLiveSS, simStartSS;
    private String rememberedSimSerial;
    private NetworkType rememberedNetGen;

    /**
     * Labels map to DataBucket. Changes made through getInterfaceBucket or putInterfaceBucket stay
     * in memory until a commit or persistAll serializes the map.
     */
    private Map/* <bucketLabel, DataBucket> */ committedBuckets;

    DataSharedPrefs() {
        committedBuckets = new HashMap();
    }

    /**
     * Any key that is absent or blank leaves its field null, so on a first run the snapshots,
     * serial and network type are all null.
     */
    void load() {

        SharedPreferences prefs = TAG.app.getContext().getSharedPreferences("data_prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        String startSSStr = prefs.getString("START_LIVE_SS", null);
        if (TAG.string.isNotBlank(startSSStr)) {
            startLiveSS = new UsageSnapshot();
            startLiveSS.fromSerialString(startSSStr);
        }

        String bucketsStr = prefs.getString("LIVE_COMMITTED_BUCKETS", null);
        if (TAG.string.isNotBlank(bucketsStr)) {

            Json bucketsJson = new Json(bucketsStr);
            for (Object entry : bucketsJson.keySet()) {
                String bucketLabel = (String) entry;
                committedBuckets.put(bucketLabel, bucketsJson.opt(bucketLabel, DataBucket.class));
            }
        }

        rememberedSimSerial = prefs.getString("REMEMBERED_SIM_SERIAL", null);
        String netGenStr = prefs.getString("REMEMBERED_NET_GEN_TYPE", null);
        if (TAG.string.isNotBlank(netGenStr))
            rememberedNetGen = NetworkType.get(netGenStr);

        String lastSSStr = prefs.getString("LAST_LIVE_SS", null);
        if (TAG.string.isNotBlank(lastSSStr)) {
            lastLiveSS = new UsageSnapshot();
            lastLiveSS.fromSerialString(lastSSStr);
        }

        String simStartSSStr = prefs.getString("SIM_START_SS", null);
        if (TAG.string.isNotBlank(simStartSSStr)) {
            simStartSS = new UsageSnapshot();
            simStartSS.fromSerialString(simStartSSStr);
        }

        TAG.log.trace("Shared Pref load startLiveSS - {}, lastLiveSS - {}", startLiveSS, lastLiveSS);
    }

    /**
     * Needs a start snapshot already loaded or committed, since startLiveSS is dereferenced; only
     * LAST_LIVE_SS is written.
     */
    void updateSnapshot(UsageSnapshot lastSS) {

        TAG.asserT(startLiveSS.isSameBucketAs(lastSS), "startLiveSS & lastLiveSS dsBucketIds not same in updateSnapshot");
        lastLiveSS = lastSS;

        prefsEditor.putString("LAST_LIVE_SS", lastLiveSS.toSerialString());
        prefsEditor.apply();
    }

    /**
     * Starts a new slot: start and last become the same snapshot, committed buckets are cleared,
     * and the sim-start snapshot is dropped.
     */
    void commitSlotSnapshot(UsageSnapshot startSS) {

        startLiveSS = startSS;
        simStartSS = null;
        committedBuckets = new HashMap();
        lastLiveSS = startLiveSS;

        persistAll();
    }

    /**
     * Leaves START_LIVE_SS untouched and rewrites the last snapshot and the buckets; SIM_START_SS
     * is written only when one is set.
     */
    void commitSwitchSnapshot(UsageSnapshot lastSS) {

        lastLiveSS = lastSS;
        if (simStartSS != null)
            prefsEditor.putString("SIM_START_SS", simStartSS.toSerialString());

        prefsEditor.putString("LAST_LIVE_SS", lastLiveSS.toSerialString());
        prefsEditor.putString("LIVE_COMMITTED_BUCKETS", new Json(committedBuckets).toString());
        prefsEditor.apply();
    }

    void setLiveSim(String simSerial, NetworkType netGen, UsageSnapshot simStart) {

        TAG.log.trace("Saving network info - {}, {}", simSerial, netGen);
        rememberedSimSerial = simSerial;
        rememberedNetGen = netGen;

        prefsEditor.putString("REMEMBERED_SIM_SERIAL", rememberedSimSerial);
        prefsEditor.putString("REMEMBERED_NET_GEN_TYPE", rememberedNetGen.type);
        // A sim-start base is recorded only when buckets already exist in this slot; with no
        // buckets, getSimBaseSnapshot keeps falling back to the start snapshot.
        if (getLiveBuckets().size() > 0) {
            setSimBaseSnapshot(simStart);
            prefsEditor.putString("SIM_START_SS", simStart.toSerialString());
        }

        prefsEditor.apply();
    }

    /**
     * Replaces the whole state with the given values; the map is kept by reference, not copied.
     */
    void reset(UsageSnapshot startSS, Map buckets, UsageSnapshot lastSS) {

        TAG.asserT(startSS.isSameBucketAs(lastSS), "startLiveSS & lastLiveSS dsBucketIds not same in reset");

        this.startLiveSS = startSS;
        this.simStartSS = null;
        this.committedBuckets = buckets;
        this.lastLiveSS = lastSS;

        persistAll();
    }

    /**
     * Returns the internal map itself, so callers that change it change this state.
     */
    Map getLiveBuckets() {
        return committedBuckets;
    }

    DataBucket getStoredBucket(String bucketLabel) {
        return (DataBucket) committedBuckets.get(bucketLabel);
    }

    UsageSnapshot getSlotBaseSnapshot() {
        return startLiveSS;
    }

    String getLiveSerial() {
        return rememberedSimSerial;
    }

    NetworkType getLiveNetGen() {
        return rememberedNetGen;
    }

    UsageSnapshot getLastSnapshot() {
        return lastLiveSS;
    }

    UsageSnapshot getSimBaseSnapshot() {
        return (simStartSS != null) ? simStartSS : startLiveSS;
    }

    /**
     * Wifi usage is always measured from the slot start, while other networks use the sim-start
     * base when one exists.
     */
    UsageSnapshot getSimSnapshot(String net) {
        return TAG.string.equals(net, "WIFI") ? startLiveSS : (simStartSS != null) ? simStartSS : startLiveSS;
    }

    void setSimBaseSnapshot(UsageSnapshot simStart) {
        this.simStartSS = simStart;
    }

    /**
     * A missing label gets a new empty bucket stored under it, so repeated calls return the same
     * instance.
     */
    DataBucket getInterfaceBucket(String bucketLabel) {
        DataBucket currentBucket = (DataBucket) committedBuckets.get(bucketLabel);
        if (currentBucket == null) {
            currentBucket = new DataBucket();
            committedBuckets.put(bucketLabel, currentBucket);
        }
        return currentBucket;
    }

    void putInterfaceBucket(String bucketLabel, DataBucket bucket) {
        committedBuckets.put(bucketLabel, bucket);
    }

    private void persistAll() {

        prefsEditor.putString("LAST_LIVE_SS", lastLiveSS.toSerialString());
        prefsEditor.putString("START_LIVE_SS", startLiveSS.toSerialString());
        // Android's Editor treats a null string value as remove, so this clears any saved
        // sim-start snapshot.
        prefsEditor.putString("SIM_START_SS", null);
        prefsEditor.putString("LIVE_COMMITTED_BUCKETS", new Json(committedBuckets).toString());
        prefsEditor.apply();
    }
}
