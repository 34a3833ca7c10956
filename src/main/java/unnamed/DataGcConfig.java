/*
 * Reads data-meter settings from the master client config each time an instance is built. It takes
 * a persistence limit, a reporting threshold in bytes, and four JSON arrays of interface entries
 * grouped as Wi-Fi, mobile, ignored and ignored prefixes.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class DataGcConfig {

    private final static MuEnvironment TAG = MuEnvironment.get("DataGcConfig");
    /**
     * Field initializer, evaluated before the constructor body; 31 is used when normalData is
     * absent.
     */
    final int normalDataLimit = TAG.ad.master.getGenericClientValue("CLIENT_DATA_PERSIST_CONFIG", "DATA_PERSIST")
            .optInt("normalData", 31);

    final long reportDiffInBytes;
    final JsonArray wifiIfaces;
    final JsonArray mobileIfaces;
    final JsonArray ignoredIfaces;
    final JsonArray ignorePrefixes;

    DataGcConfig() {
    Json generalConfig = TAG.ad.master.getGenericClientValue("DATA_METER_CONFIG", "GENERAL_CONFIG");
    // Checked here because the next line dereferences generalConfig.
    TAG.asserT(generalConfig != null, "GC Master data missing for {}/{}", "DATA_METER_CONFIG", "GENERAL_CONFIG");

    // The default is 5 times DataUnit.MB.sizeInBytes.
    reportDiffInBytes = generalConfig.optLong("reportDiffInBytes", (DataUnit.MB.sizeInBytes * 5L)); // 5MB

    // Iface information
    wifiIfaces = generalConfig.optNewJsonArray("wifiIfaces");
    mobileIfaces = generalConfig.optNewJsonArray("mobileIfaces");
    ignoredIfaces = generalConfig.optNewJsonArray("ignoredIfaces");
    ignorePrefixes = generalConfig.optNewJsonArray("ignorePrefixes");
}
}
