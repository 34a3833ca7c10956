/*
 * Persists a map from SIM serial to marker entry as a single model row under a fixed category and
 * key. The Json constructor rebuilds the map from the stored MARKER_MAP object and toModelJson
 * writes it back, with saveMarker and removeMarker calling save after each change.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.HashMap;
import java.util.Map;

class MarkerStore extends UModel {

    private static final MuEnvironment log4 = MuEnvironment.get("Marker");
    static final String CATEGORY = "DATA_METER_MARKER";

    private static final int VERSION = 1;
    private static final String MARKER_PK = "MARKER";
    private static final String MARKER_MAP = "MARKER_MAP";

    private Map<String, MarkerEntry> markerMap = new HashMap<>();

    static MarkerStore getInstance() {
        return find(MarkerStore.class, CATEGORY, MARKER_PK);
    }

    MarkerStore() {
        super(CATEGORY, MARKER_PK, null, VERSION);
    }

    private MarkerStore(String category, String pk, Json jModel, int version) {
        super(category, pk, jModel, version);

        Json jMarkerMap = jModel.optNewJson(MARKER_MAP);
        for (String key: (Iterable<String>) jMarkerMap.keySet()) {
            markerMap.put(key, (MarkerEntry) jMarkerMap.opt(key, MarkerEntry.class));
        }
    }

    void saveMarker(String simSerial, MarkerEntry marker) {
        markerMap.put(simSerial, marker);
        save();
    }

    /**
     * Removes only when the stored entry's account key equals the given one, and saves only when
     * something was actually removed, so a mismatched or absent serial does nothing.
     */
    void removeMarker(String simSerial, String accKey) {
        log4.asserT(accKey != null, "Account key null in remove Marker");
        if (!markerMap.containsKey(simSerial)) return;
        MarkerEntry old = markerMap.get(simSerial);
        if (! log4.string.equals(old.getAccKey(), accKey)) return;
        if (markerMap.remove(simSerial) == null) return;
        save();
    }

    /**
     * Returns the live map; changes made through it are not persisted until a later save.
     */
    Map<String, MarkerEntry> getMarkerMap() {
        return markerMap;
    }

    @Override
    public int toModelJson(Json modelJson) {
        modelJson.put(MARKER_MAP, new Json(markerMap));
        return VERSION;
    }

    @Override
    public String getPrimaryKey() {
        return MARKER_PK;
    }

}
