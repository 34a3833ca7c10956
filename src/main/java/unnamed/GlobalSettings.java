/*
 * Holds three timestamps restored from a Json, each missing one defaulting to Long.MIN_VALUE.
 * Whenever a setter runs, it saves the first-read and last-seen timestamps through
 * logger.app.saveModuleSetting under "APP".
 */
package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Stores settings specific to the app
 */
public final class GlobalSettings {

    private static final MuEnvironment logger = MuEnvironment.get("GlobalSettings");

    /*
     * Timestamp of the first read
     */
    private long firstReadTS;

    /*
     * Timestamp when the last publish info was seen
     */
    private long lastSeenPubTS;

    private long latestPubTS;

    /**
     * Restored from json, missing values default to Long.MIN_VALUE
     */
    public GlobalSettings(Json json) {

        // A null argument behaves like an empty Json.
        if (json == null)
            json = new Json();

        this.firstReadTS = json.optLong("nayaFirstReadTS", Long.MIN_VALUE);
        this.lastSeenPubTS = json.optLong("nayaLastSeenPubTS", Long.MIN_VALUE);
        this.latestPubTS = json.optLong("nayaLatestPubTS", Long.MIN_VALUE);
    }

    /**
     * Serializes under the same keys the constructor reads, so a saved object round-trips its
     * first-read and last-seen values.
     */
    public Json toJson() {

        Json json = new Json();
        json.put("nayaFirstReadTS", this.firstReadTS);
        json.put("nayaLastSeenPubTS", this.lastSeenPubTS);

        return json;
    }

    public long getFirstReadTS() {
        return firstReadTS;
    }

    public long getLastSeenPubTS() {
        return lastSeenPubTS;
    }

    public void setFirstReadTS(long readTS) {
        this.firstReadTS = readTS;
        // Each setter persists immediately, so two updates in a row save twice.
        saveSettings();
    }

    void setLastSeenPubTS(long pubTS) {
        this.lastSeenPubTS = pubTS;
        saveSettings();
    }

    private void saveSettings() {
        logger.app.saveModuleSetting("APP", toJson());
    }

    @Override
    public String toString() {
        return "GlobalSettings{" +
                "nayaFirstReadTS=" + firstReadTS +
                ", nayaLastSeenPubTS=" + lastSeenPubTS +
                '}';
    }
}
