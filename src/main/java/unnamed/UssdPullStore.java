/*
 * Keeps the USSD manager's persisted settings in memory: a keyed object of user pull entries and
 * an array of submitted masks. The mutators change memory only, and save writes both under the
 * module setting "USSD_MANAGER".
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class UssdPullStore {

    private static final MuEnvironment store = MuEnvironment.get("UssdPullSettings");

    private Json userEntries;
    private JsonArray ucSubmits;

    UssdPullStore(Json json) {
        // A null settings object is treated as empty, so both collections are read from a fresh
        // Json.
        if (json == null)
            json = new Json();

        userEntries = json.optNewJson("userEntries");
        ucSubmits = json.optNewJsonArray("ucSubmits");
    }

    public void save() {
        store.app.saveModuleSetting("USSD_MANAGER", toJson());
    }

    public Json toJson() {
        Json json = new Json();

        json.put("userEntries", userEntries);
        json.put("ucSubmits", ucSubmits);

        return json;
    }

    void putUserEntry(String entryKey, Json entry) {
        userEntries.put(entryKey, entry);
    }

    void removeUserEntry(String entryKey) {
        userEntries.remove(entryKey);
    }

    void addUcSubmit(String mask) {
        ucSubmits.add(mask);
    }

    Json getUserEntries() {
        // Returns the live object, so changes made through it are written by the next save.
        return userEntries;
    }

    JsonArray getUcSubmits() {
        return ucSubmits;
    }
}
