/*
 * Splits a bucket's per-app usage into automatic and used byte totals and exposes them as Json.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Map;

final class DataUsageSummary {

    final DataMeter owner;
    final long automaticBytes;
    final long usedBytes;

    DataUsageSummary(DataMeter owner, DataBucket usageBucket) {

        this.owner = owner;

        long automatic = 0;
        long used = 0;

        // apps without foreground traffic count as automatic usage
        for (Object each : usageBucket.getUsageMap().entrySet()) {

            Map.Entry entry = (Map.Entry) each;
            // The whole total of an app goes to one side. Example: foreground 0 and background 50
            // add 50 to automatic, while foreground 10 and background 40 add 50 to used.
            if (((DataSlice) entry.getValue()).getForeground() == 0)
                automatic += ((DataSlice) entry.getValue()).getTotal();
            else
                used += ((DataSlice) entry.getValue()).getTotal();
        }
        automaticBytes = automatic;
        usedBytes = used;
    }

    public Json toJson() {

        Json dataUsageSummaryJson = new Json();
        dataUsageSummaryJson.put("automaticUsage", automaticBytes);
        dataUsageSummaryJson.put("usedUsage", usedBytes);

        return dataUsageSummaryJson;
    }

}
