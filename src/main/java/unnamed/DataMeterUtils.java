/*
 * Turns per-uid traffic slices and half-hour buckets into reporting values: the half-hour slot of
 * a timestamp, megabyte figures, a per-package JSON list, the share of background-only traffic and
 * the most frequent network type. All methods are static and keep no state of their own; the
 * shared environment object supplies the date, rounding and uid-to-package lookups.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class DataMeterUtils {

    private static final MuEnvironment log = MuEnvironment.get("DataUtility");

    /**
     * Counts whole half-hour steps since the start of the timestamp's day; for example 10:15 is
     * 36,900,000 ms past midnight, which divides to 20.5 and truncates to slot 20, so an ordinary
     * day gives slots 0 to 47.
     */
    static int getSlotIndex(long timeStamp) {
        long dayStart = log.date.getBeginningOfDay(timeStamp);
        long timeSinceDayStart = timeStamp - dayStart;

        // half an hour in milliseconds
        int bucketId = (int) (timeSinceDayStart / 1800000L);
        return bucketId;
    }

    /**
     * The result is in megabytes, rounded to three decimal places.
     */
    static double scaleBytes(double bytes) {
        double mb = UnitConverter.convertDataUnit(bytes, DataUnit.BYTES, DataUnit.MB);
        return log.number.round(mb, 3);
    }

    static JsonArray toAppArray(Map<Integer, DataSlice> myUidToDataSlice) {
        if (myUidToDataSlice.isEmpty())
            return new JsonArray();

        JsonArray appArr = new JsonArray();

        // Several uids can resolve to one package, so their slices are summed per package name;
        // the display name kept is the one returned for the last uid seen for that package.
        Map<String, Pair<String, DataSlice>> packToAppDataMap = new HashMap<>();

        for (int uid: myUidToDataSlice.keySet()) {
            DataSlice dataSlice = myUidToDataSlice.get(uid);
            Pair<String, String> pack_name_pair = log.ad.appMonitor.getUidPackAndName(uid);
            String packName = pack_name_pair.first;

            Pair<String, DataSlice> app_dataSlice = packToAppDataMap.get(packName);
            if (app_dataSlice != null) {
                DataSlice internal_slice = app_dataSlice.second;
                DataSlice combinedSlice = DataSlice.sum(internal_slice, dataSlice);
                dataSlice = combinedSlice;
            }

            packToAppDataMap.put(packName, Pair.create(pack_name_pair.second, dataSlice));
        }

        for (String pkg: packToAppDataMap.keySet()) {
            Pair<String, DataSlice> appInfo = packToAppDataMap.get(pkg);

            Json appJson = new Json();
            appJson.put("pkg", pkg);
            appJson.put("app", appInfo.first);
            appJson.put("fg",  appInfo.second.getForeground());
            appJson.put("bg",  appInfo.second.getBackground());

            appArr.add(appJson);
        }

        Collections.sort(appArr, new TrafficComparator());

        return appArr;
    }

    static double getAutoPercent(Map<Integer, DataSlice> myUidToDataSlice) {
        long total = 0, bgTotal = 0;

        for (DataSlice dataSlice: myUidToDataSlice.values()) {
            // Only slices with no foreground traffic add to the background total, so an app with
            // any foreground use is left out entirely; for example a background-only sum of 300
            // against a total of 1,000 gives 30.0.
            if (dataSlice.getForeground() <= 0)
                bgTotal += dataSlice.getBackground();

            total += dataSlice.getTotal();
        }

        // A zero total returns 0 instead of dividing by zero.
        return (total == 0) ? 0 : (bgTotal * 100.0 / total);
    }

    static NetworkType dominantType(final DataBucket[] hhb_array) {
        if (hhb_array == null)  return NetworkType.NO_DATA;

        Map<NetworkType, Integer> countMap = new HashMap<>();

        for (DataBucket dataBucket: hhb_array) {
            NetworkType type = dataBucket.getDomNetGen();
            // Buckets without data are skipped, so an empty or all-empty array still yields
            // NO_DATA.
            if (type == NetworkType.NO_DATA)  continue;

            int count = 0;
            if (countMap.get(type) != null)  count = countMap.get(type);
            count++;
            countMap.put(type, count);
        }

        NetworkType domType = NetworkType.NO_DATA;
        int maxCount = 0;

        for (NetworkType type: countMap.keySet()) {
            int count = countMap.get(type);
            // Only a strictly greater count replaces the leader, so on a tie the result depends on
            // HashMap iteration order.
            if (count > maxCount) {
                domType = type;
                maxCount = count;
            }
        }

        return domType;
    }
}
