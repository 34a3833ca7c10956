/*
 * Keeps the app's reference ("master") data, sorted into named categories, and answers lookups on
 * it: operators, circles, countries, number series, plans, client strings and generic-client
 * settings. The static map `categoryClasses` ties each category name to the model class that
 * stores its records. Two JSON objects make up the sync state, `syncHash` and `syncSeg`, and both
 * are saved in the "master_prefs" preferences. `getDefault` returns the single instance.
 * `dataInit` must run before any lookup, because it builds the caches and loads or seeds the sync
 * state; `init` then uses the seeding flag it set. Sync, purge and handshake events arrive in
 * `onEvent`, which applies incoming data or clears caches.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.TableSchema.Operator;

public class MasterManager implements DataStore {
    private static MuEnvironment hub = MuEnvironment.get("MasterMgr");
    /**
     * Static and mutable: `registerModel` and `unregisterModel` change it at runtime, and
     * `applyIncomingMasters` uses it to decide how each incoming category is applied.
     */
    private static final Map categoryClasses = new HashMap();
    /**
     * Copied once, after the built-in entries are added, so categories registered later never
     * appear here; `rebuildSyncHash` joins it with `accompanyingMasters` to cover both.
     */
    private static final Collection categoryKeys;
    /**
     * Country pair that `fetchCountry` returns when a number is blank, short, starts with "+91" or
     * matches no country record.
     */
    private static final Pair defaultCountry;
    private static MasterManager instance = null;
    /**
     * Names of extra categories stored as `MasterMap`, saved under "accompanyingMasters"; it stays
     * null until `dataInit` reads it.
     */
    private Set accompanyingMasters;

    /**
     * The argument is not read; the first call creates the instance and later calls return that
     * same object.
     */
    public static MasterManager getDefault(MuEnvironment muEnvironment) {
        if (instance == null) {
            instance = new MasterManager();
        }
        return instance;
    }


    static {
        // Built-in categories. Most are plain `MasterBase` records; "bmparser", "experiment",
        // "operatorplan" and "naya" use their own classes, which `applyIncomingMasters` branches
        // on.
        categoryClasses.put("bmparser", DexParserModel.class);
        categoryClasses.put("operator", MasterBase.class);
        categoryClasses.put("circle", MasterBase.class);
        categoryClasses.put("operatorcircle", MasterBase.class);
        categoryClasses.put("dircategory", MasterBase.class);
        categoryClasses.put("direntry", MasterBase.class);
        categoryClasses.put("country", MasterBase.class);
        categoryClasses.put("indiastate", MasterBase.class);
        categoryClasses.put("mnc", MasterBase.class);
        categoryClasses.put("numberseries", MasterBase.class);
        categoryClasses.put("std", MasterBase.class);
        categoryClasses.put("clientappattr", MasterBase.class);
        categoryClasses.put("uidpack", MasterBase.class);
        categoryClasses.put("clientstring", MasterBase.class);
        categoryClasses.put("experiment", CanChangeMaster.class);
        categoryClasses.put("operatorplan", OpcrCumulativeModel.class);
        categoryClasses.put("planheader", MasterBase.class);
        categoryClasses.put("gccircle", MasterBase.class);
        categoryClasses.put("gccode", MasterBase.class);
        categoryClasses.put("gcoperator", MasterBase.class);
        categoryClasses.put("gcoperatorcircle", MasterBase.class);
        categoryClasses.put("gcversion", MasterBase.class);
        categoryClasses.put("genericclient", MasterBase.class);
        categoryClasses.put("naya", MasterMap.class);

        // Taken from the map as it stands after the entries above, before any runtime
        // registration.
        categoryKeys = new ArrayList<>(categoryClasses.keySet());
        defaultCountry = Pair.create("IN", "India");
    }

    /**
     * One entry per category, such as {"circle":{"ts":0}}; it is saved as the "syncHash"
     * preference and replaced whole by incoming syncs.
     */
    Json syncHash;
    /**
     * Maps a key to an array of string arrays, for example {"APP_ID":[["BI"]],"VER":[[version]]};
     * `getSegValue` reads the first string of the first array.
     */
    private Json syncSeg;
    /**
     * Record cache that most single-record lookups go through; `dataInit` creates it and
     * `purgeCaches` clears it.
     */
    private ModelRecCache dataStore;
    /**
     * List cache used for scans over whole categories such as "direntry" and "gcversion"; cleared
     * together with `dataStore`.
     */
    private ModelJsonCache listStore;
    private ClientAppManager clientAppManager;
    /**
     * Cached parser model. `checkDataValidity` and `getParser` set it, and `purgeCaches` may drop
     * it.
     */
    private DexParserModel parser;
    /**
     * Set when `syncHash` came from the "guitar" raw resource; `init` then loads and queues the
     * "harmonica" payload.
     */
    private boolean seededFromRaw;

    // Constructors...
    private MasterManager() {
    }

    // Public Interface methods...
    @Override
    public Map getModelCategories() {
        // Builds a new map so the caller never holds `categoryClasses` itself, then adds the
        // "ClientAppManager" entry, which is kept out of the static map.
        Map map = new HashMap();
        Iterator iterator = categoryClasses.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            map.put(entry.getKey(), entry.getValue());
        }
        map.put("ClientAppManager", ClientAppManager.class);
        return map;
    }

    public Class getClassForAccompanyingMaster() {
        return MasterMap.class;
    }
    // Business methods...

    public void dataInit() {
        // Sets up state in a fixed order: accompanying categories first, then `syncSeg`, then the
        // caches, then `syncHash` from preferences, from the raw seed or from scratch.
        hub.log.info("dataInit...");
        Context context = hub.app.getContext();
        SharedPreferences pref = context.getSharedPreferences("master_prefs", Context.MODE_PRIVATE);
        String syncHashStr = pref.getString("syncHash", null);
        String syncSegStr = pref.getString("syncSeg", null);
        // The empty `HashSet` default applies when the preference was never written, so the field
        // is non-null from here on.
        this.accompanyingMasters = pref.getStringSet("accompanyingMasters", new HashSet<>());
        if (!accompanyingMasters.isEmpty()) {
            hub.log.debug("Adding accompanyingMasters to master list:{}", hub.collection.toString(this.accompanyingMasters));
            // Each saved accompanying category is registered again on every start, because
            // `categoryClasses` lives only in memory.
            for (String category : (Set<String>) this.accompanyingMasters) {
                registerModel(category, MasterMap.class);
            }
        }
        // An existing segment gets only its "VER" entry updated, and only when the app version
        // differs. `replaceSyncSegEntry` returns false for a blank version, and then nothing is
        // saved.
        if (hub.string.isNotBlank(syncSegStr)) {
            this.syncSeg = hub.string.toJson(syncSegStr);
            if (hub.string.notEquals(hub.android.appVersionName(), getSegValue(syncSeg, "VER"))) {
                if (replaceSyncSegEntry("VER", hub.android.appVersionName()))
                    saveSyncSeg();
            }
        } else {
            // First run: a new segment holding "APP_ID" "BI" and the current app version, saved at
            // once.
            syncSeg = new Json();
            addSyncSegEntry("APP_ID", "BI");
            replaceSyncSegEntry("VER", hub.android.appVersionName());
            saveSyncSeg();
        }
        // The caches must exist before `checkDataValidity`, which reads records through
        // `dataStore`.
        dataStore = new ModelRecCache(this);
        listStore = new ModelJsonCache(this);
        // With a stored hash, the rebuild adds entries for new categories and drops removed ones;
        // the validity check then makes sure key records are really present.
        if (hub.string.isNotBlank(syncHashStr)) {
            syncHash = hub.string.toJson(syncHashStr);
            rebuildSyncHash();
            checkDataValidity();
            return;
        }
        context = hub.app.getContext();
        String pkg = context.getPackageName();
        Resources resources = context.getResources();
        // No stored hash: `getIdentifier` returns 0 when the raw resource "guitar" is absent in
        // this package.
        int resId = resources.getIdentifier("guitar", "raw", pkg);
        if (resId != 0) {
            InputStream inputStream = resources.openRawResource(resId);
            // The resource text is parsed directly as the sync hash.
            syncHash = hub.string.toJson(hub.io.toString(inputStream));
            hub.file.closeQuietly(inputStream);
            // Saved at once, so the next start takes the stored-hash branch above.
            seededFromRaw = true;
            saveSyncHash();
        } else {
            resId = resources.getIdentifier("harmonica", "raw", pkg);
            // The two raw resources are expected together; "harmonica" present without "guitar"
            // fails this assertion.
            hub.asserT(resId == 0, "guitar is missing when harmonica is present");
            // With no seed at all, the rebuild fills every known category with {"ts":0}.
            syncHash = new Json();
            rebuildSyncHash();
        }
    }

    @Override
    public void init(Json config, boolean justUpgraded, boolean justInstalled, boolean adrishya) {

        // Fetches or creates the client app manager record, keyed "ClientAppManager"/"PK";
        // `getClientAppId` depends on this field.
        this.clientAppManager = (ClientAppManager) UModel.getOrCreate(ClientAppManager.class, "ClientAppManager", "PK");

        if (seededFromRaw) {
            Json data = loadHarmonicaData();
            hub.todo.addToBeginning(hub, new SyncDataTask(this, data));
            Json event = new Json();
            event.put("client_app", data.optJsonArray("client_app", null));
            hub.eventBus.post(hub, "client_app", event);
        }
        // `onEvent` handles each of these five event ids.
        hub.eventBus.subscribe(this, "Purge.Force.EventId", "MasterSync.EventId", "Purge.Ui.EventId",
                "Doorsanchar.SancharEventStarted.EventId", "HandshakePayload.EventId");
    }

    public Json getSyncHash() {
        // Callers get a new `Json` object built from the field, not the field itself.
        return new Json(syncHash);
    }

    public Json getSyncSeg() {
        return new Json(syncSeg);
    }

    /**
     * Replaces the in-memory set and writes it with `apply()`, which saves in the background. The
     * categories are not registered here; `dataInit` registers them on the next start.
     */
    void saveAccompanyingMasters(Set categories) {
        this.accompanyingMasters = categories;
        hub.log.info("saving accompanyingMasters:{}", hub.collection.toString(accompanyingMasters));
        SharedPreferences.Editor pref = hub.app.getContext().getSharedPreferences("master_prefs", Context.MODE_PRIVATE).edit();
        pref.putStringSet("accompanyingMasters", categories);
        pref.apply();
    }

    /**
     * Keeps stored entries for categories that are still known, drops the rest and gives new ones
     * ts 0. Example: stored {"circle":{"ts":5},"gone":{...}} becomes
     * {"circle":{"ts":5},"operator":{"ts":0},...}, with "gone" removed.
     */
    private void rebuildSyncHash() {

        Json newSyncHash = new Json();
        Json masterData = new Json();
        masterData.put("ts", 0);

        // The union covers the built-in keys plus accompanying categories, which may have been
        // added after `categoryKeys` was copied.
        for (String category : (Collection<String>) hub.collection.union(categoryKeys, accompanyingMasters)) {
            //Sync Hash and Categories are not in sync
            if (syncHash.containsKey(category))
                newSyncHash.put(category, syncHash.optJson(category));
            else {
                // The same `masterData` object is put under every new category.
                newSyncHash.put(category, masterData);
            }
        }
        syncHash = newSyncHash;
        saveSyncHash();
    }

    private void saveSyncSeg() {
        // `apply()` writes in the background, so a crash right after may lose this write.
        hub.log.info("saving syncSeg:{}", syncSeg);
        SharedPreferences.Editor pref = hub.app.getContext().getSharedPreferences("master_prefs", Context.MODE_PRIVATE).edit();
        pref.putString("syncSeg", syncSeg.toString());
        pref.apply();
    }

    void saveSyncHash() {
        hub.log.info("saving syncHash:{}", syncHash);
        SharedPreferences.Editor pref = hub.app.getContext().getSharedPreferences("master_prefs", Context.MODE_PRIVATE).edit();
        pref.putString("syncHash", syncHash.toString());
        pref.apply();
    }

    /**
     * Reads the "harmonica" resource. The 16 bytes at offset 13100 are cut out as the IV, and the
     * remaining bytes are joined as ciphertext, decrypted with the "HARMONICA_DECRYPT" key,
     * gunzipped and parsed as JSON. The result's "sync_seg" must match this app version and APP_ID
     * "BI".
     */
    private Json loadHarmonicaData() {
        Context context = hub.app.getContext();
        Resources resources = context.getResources();
        String packName = context.getPackageName();
        Json data = null;
        int resId = resources.getIdentifier("harmonica", "raw", packName);

        if (resId != 0) {
            AssetFileDescriptor assetFile = resources.openRawResourceFd(resId);
            // The resource length sizes the output buffer below.
            int assetSize = (int) assetFile.getLength();
            InputStream inputStream = resources.openRawResource(resId);

            try {
                byte[] chunk = new byte[10000];
                int bytesRead;
                int bytesOut = 0;
                int ivStartPos = 0;
                byte[] iv = null;
                // Sixteen bytes smaller than the resource because the IV is removed.
                byte[] fullFile = new byte[assetSize - 16];
                while ((bytesRead = inputStream.read(chunk)) != -1) {
                    // The first chunk that crosses offset 13100 is split. Example with full
                    // 10000-byte reads: the second read gives ivStartPos = 3100; chunk[0..3100)
                    // fills fullFile[10000..13100), the IV is chunk[3100..3116), and
                    // chunk[3116..10000) lands at 13100, so bytesOut = 13100 + 10000 − 3100 − 16 =
                    // 19984.
                    if (ivStartPos == 0 && bytesOut + bytesRead > 13100) {
                        ivStartPos = 13100 - bytesOut;
                        System.arraycopy(chunk, 0, fullFile, bytesOut, ivStartPos);

                        iv = Arrays.copyOfRange(chunk, ivStartPos, ivStartPos + 16);

                        System.arraycopy(chunk, ivStartPos + 16, fullFile, 13100, bytesRead - ivStartPos - 16);

                        bytesOut = 13100 + bytesRead - ivStartPos - 16;

                    } else {
                        // Chunks before and after the split are copied straight through; the code
                        // uses `bytesRead`, since a read can return fewer than 10000 bytes.
                        System.arraycopy(chunk, 0, fullFile, bytesOut, bytesRead);
                        bytesOut += bytesRead;
                    }
                }
                hub.file.closeQuietly(inputStream);
                assetFile.close();
                byte[] decrypted = hub.crypto.decrypt("HARMONICA_DECRYPT", iv, fullFile);

                // The decrypted bytes are gzip data; after expansion they are read as a JSON
                // string using the platform default charset.
                data = hub.string.toJson(new String(hub.crypto.expandGZIP(decrypted)));
                String appVersCode = hub.android.appVersionName();
                Json syncSeg = data.optJson("sync_seg");
                String jSonAppVer = getSegValue(syncSeg, "VER");
                String appId = getSegValue(syncSeg, "APP_ID");
                // Rejects a payload built for another app version or app id; both values come from
                // its own "sync_seg".
                hub.asserT(hub.string.equals(appVersCode, jSonAppVer) && hub.string.equals("BI", appId), "versions/app_id of harmonica mismatch {} {} {} {}", appVersCode, jSonAppVer, "BI", appId);

            } catch (IOException ex) {
                // A read failure goes to `codeBug`; `data` stays null if the failure happens
                // before parsing.
                hub.codeBug(ex, "Error while getInitialData");
            }
            return data;
        }
        // With no "harmonica", "guitar" must be absent too, and the method returns null.
        resId = resources.getIdentifier("guitar", "raw", packName);
        hub.asserT(resId == 0, "harmonica is missing when guitar is present");
        return data;
    }

    /**
     * Bulk-deletes every record whose category is in this fixed list. The list matches the static
     * map's built-in keys, so accompanying categories other than "naya" are not touched.
     */
    private void clearMasterData() {
        hub.log.info("blowing up master data");
        String categories[] = {"bmparser", "operator", "circle", "operatorcircle", "dircategory", "direntry", "country", "indiastate", "mnc", "numberseries", "std", "clientappattr", "uidpack",
                "clientstring", "experiment", "operatorplan", "planheader", "gccircle", "gccode", "gcoperator", "gcoperatorcircle", "gcversion", "genericclient", "naya"};
        TableSchema masterSchema = UModel.getSchema();
        masterSchema.bulkDelete(masterSchema.getSelCrit("category", Operator.IN, Arrays.asList(categories)));
    }

    /**
     * Checks a sample of records that a seeded store should contain. If any is missing, it clears
     * master data and reseeds `syncHash` from "guitar", so that `init` queues the full payload
     * again.
     */
    private void checkDataValidity() {
        Context cont = hub.app.getContext();
        Resources re = cont.getResources();
        String mistralId = "guitar";
        int guitarId = re.getIdentifier(mistralId, "raw", cont.getPackageName());
        // Without "guitar" there is nothing to reseed from, so the check is skipped.
        if (guitarId == 0) {
            hub.log.warn("Can not do checkDataValidity for master as Guitar/Harmonica missing.");
            return;
        }
        //BLOCKED_APIS
        Json genericClientCrit = new Json();
        genericClientCrit.put("category", "BEAM_CONFIG");
        genericClientCrit.put("key", "BLOCKED_APIS");
        //CLASSES_AND_SERVICES
        Json genericClientCrit1 = new Json();
        genericClientCrit1.put("category", "DOORSANCHAR_CONFIG");
        genericClientCrit1.put("key", "CLASSES_AND_SERVICES");
        //DATA_PERSIST
        Json genericClientCrit2 = new Json();
        genericClientCrit2.put("category", "CLIENT_DATA_PERSIST_CONFIG");
        genericClientCrit2.put("key", "DATA_PERSIST");


        // Generic-client records are looked up by the JSON string of their category and key, the
        // same way `fetchGenericClient` builds its id.
        MasterBase rec = dataStore.getModel("genericclient", genericClientCrit.toString(), false);
        MasterBase rec1 = dataStore.getModel("genericclient", genericClientCrit1.toString(), false);
        MasterBase rec2 = dataStore.getModel("genericclient", genericClientCrit2.toString(), false);
        MasterBase mnc = dataStore.getModel("mnc", "310-260", true);
        MasterBase circle = dataStore.getModel("circle", "KA", true);
        MasterBase operator = dataStore.getModel("operator", "CG", true);
        // Also fills the `parser` field, so `getParser` later returns this object as it is.
        parser = (DexParserModel) dataStore.getModel("bmparser", "BM_PARSER", false);

        // Any single missing record triggers the full wipe and reseed.
        if (rec == null || rec1 == null || rec2 == null || mnc == null || circle == null || operator == null || parser == null) {
            hub.log.error("rec1 is null:{}, rec2 is null:{}, rec3 is null:{}, mnc is null:{}, circle is null:{},opr is null:{}, parser is null:{}", (rec == null), (rec1 == null), (rec2 == null), (mnc == null), (circle == null), (operator == null), (parser == null));
            this.clearMasterData();
            Resources resources = cont.getResources();
            InputStream inputStream = resources.openRawResource(guitarId);
            syncHash = hub.string.toJson(hub.io.toString(inputStream));
            hub.file.closeQuietly(inputStream);
            // `init` runs after `dataInit`, so setting this flag here makes it load and queue the
            // raw payload.
            seededFromRaw = true;
            saveSyncHash();
        }
    }

    /**
     * Adds the category to the in-memory map and to the database helper; the helper always
     * receives `MasterMap.class`, whatever `clazz` is.
     */
    void registerModel(String modelClass, Class clazz) {
        categoryClasses.put(modelClass, clazz);
        DbHelper.getInstance().putModelCategory(modelClass, MasterMap.class);
    }

    /**
     * Removes the category from both places that `registerModel` filled.
     */
    void unregisterModel(String modelClass) {
        categoryClasses.remove(modelClass);
        DbHelper.getInstance().removeModelCategory(modelClass);
    }

    private static String getSegValue(Json json, String key) {
        // Example: {"VER":[["2.1"]]} with key "VER" gives "2.1"; any further values or tuples
        // under the key are ignored.
        return (String) ((JsonArray) json.optJsonArray(key, null).get(0)).get(0);
    }

    /**
     * Appends the values as one tuple under the key unless a value is blank or the same tuple is
     * already there; it returns true only when a tuple was added. Example:
     * `setOpCrSyncSeg("AB","CD")` adds OPCR ["AB","CD"], OP ["AB"] and CR ["CD"].
     */
    private boolean addSyncSegEntry(String key, String... values) {
        if (hub.string.isAnyBlank(values)) return false;
        JsonArray segHash = new JsonArray(values);
        JsonArray syncSegList = syncSeg.optNewJsonArray(key);
        if (!syncSegList.contains(segHash)) {
            return syncSegList.add(segHash);
        }
        return false;
    }

    /**
     * Unlike `addSyncSegEntry`, it clears the key's list first, so the key ends up holding exactly
     * one tuple; blank values leave the list as it was.
     */
    private boolean replaceSyncSegEntry(String key, String... values) {
        if (hub.string.isAnyBlank(values)) return false;
        JsonArray segHash = new JsonArray(values);
        JsonArray syncSegList = syncSeg.optNewJsonArray(key);
        syncSegList.clear();
        return syncSegList.add(segHash);
    }

    @SuppressWarnings("unused")
    private void onEvent(String event, Json payload) {
        hub.log.trace("received eventId:{}, event:{}", event, payload.toString());
        // Each case returns or falls out of the switch; other event ids do nothing.
        switch (event) {
            case "Purge.Force.EventId":
                // A forced purge acts only when the payload's "isAdrishya" flag is true, and it
                // calls with neither forced nor dirty set, so a recently used parser is kept.
                if (payload.optBoolean("isAdrishya", false)) purgeCaches(false, false);
                return;
            case "MasterSync.EventId":
                Json inSyncHash = payload.optJson("sync_hash");
                Json inMasterData = payload.optJson("sync_data");
                // Compares string forms, so an incoming hash identical to the current one skips
                // the apply.
                if (hub.string.notEquals(syncHash.toString(), inSyncHash.toString())) {
                    applyIncomingMasters(inSyncHash, inMasterData);
                }
                return;
            case "Purge.Ui.EventId":
                // Passes dirty as true, so this purge never drops the parser unless forced.
                purgeCaches(false, true);
                return;
            case "HandshakePayload.EventId":
            // Both ids share this path: the parser is pre-loaded only once device info is "done"
            // or "postInitReq" and the "accServiceEverConnected" setting is true.
            case "Doorsanchar.SancharEventStarted.EventId":
                String ds = (String) hub.app.getInitState("deviceInfo", "notDone");
                if (hub.string.equalsAny(ds, "done", "postInitReq") && (Boolean) hub.app.getGlobalSetting("accServiceEverConnected", Boolean.valueOf(false))) {
                    hub.log.info("PreCaching parser...");
                    this.getParser();
                }
        }
    }


    public boolean setOpCrSyncSeg(String opr, String circle) {
        // `|=` makes all three adds run even after one succeeds, and the segment is saved once,
        // only when at least one changed it.
        boolean modified = false;
        modified = this.addSyncSegEntry("OPCR", opr, circle);
        modified |= this.addSyncSegEntry("OP", opr);
        modified |= this.addSyncSegEntry("CR", circle);
        if (modified) {
            this.saveSyncSeg();
        }
        return modified;
    }

    public void setSyncSeg(Json syncSeg) {
        // Stores the caller's object as the live segment and saves it at once.
        this.syncSeg = syncSeg;
        this.saveSyncSeg();
    }

    void applyIncomingMasters(Json incomingSyncHash, Json incomingMasters) {
        // Collects the `MasterBase` records changed by this batch, for the bulk upsert task queued
        // at the end.
        ArrayList<MasterBase> affectedMods = new ArrayList<>();
        // The incoming hash replaces the current one in memory before any data is applied, and it
        // is not saved here.
        syncHash = incomingSyncHash;
        hub.log.info("Incoming Master collections:{}", hub.collection.toString(incomingMasters.keySet()));
        for (Map.Entry syncData : (Set<Map.Entry>) incomingMasters.entrySet()) {
            String modelName = (String) syncData.getKey();
            Json subData = (Json) syncData.getValue();
            Class modelClass = (Class) categoryClasses.get(modelName);
            JsonArray modifiedData = subData.optNewJsonArray("mod");
            JsonArray delData = subData.optNewJsonArray("del");
            // Each category's payload may hold "mod" records, "del" ids and a "purge" flag;
            // missing arrays come back as empty `JsonArray`s.
            boolean purgeFirst = subData.optBoolean("purge", false);

            JsonArray delIds = new JsonArray();

            hub.log.info("Master Model:{} mod:{}, del:{}, purge:{}", modelName, modifiedData.size(), delData.size(), purgeFirst);

            // Unknown categories are reported and skipped, though the incoming hash was already
            // adopted above.
            if (modelClass == null) {
                hub.dataBug("UNKNOWN_MASTER", modelName);
                continue;
            }
            // A purge empties the category before mods and deletes apply; for the parser category,
            // its files are removed too.
            if (purgeFirst) {
                UModel.purge(modelName);
                if (modelClass.equals(DexParserModel.class)) {
                    DexParserModel.purgeParserFiles();
                }
            }
            for (Object __id : delData) {
                // Ids are turned into strings, whatever their JSON type.
                delIds.add(__id.toString());
            }
            // `MasterMap` and `OpcrCumulativeModel` apply their data directly; only the general
            // path fills `affectedMods` for the bulk task.
            if (modelClass.equals(MasterMap.class)) {
                MasterMap.applyData(modelName, modifiedData, delIds);
            } else if (modelClass.equals(OpcrCumulativeModel.class)) {
                OpcrCumulativeModel.applyData(modelName, modifiedData, delIds);
            } else {
                MasterBase.applyData(modelName, modifiedData, delIds, modelClass, purgeFirst, affectedMods);
            }
        }
        hub.todo.addToBeginning(hub, new BulkUpsertTask(this, affectedMods, incomingMasters));
    }

    void purgeCaches(boolean forced, boolean dirty) {
        // The parser is dropped when forced, or when it is neither recently used nor dirty.
        // Example: (false, false) drops an idle parser, while (false, true) keeps it; both caches
        // are always cleared.
        if (parser != null && (forced || !parser.isRecentlyUsed() && !dirty)) {
            this.parser = null;
        }
        dataStore.clearCache();
        listStore.clearCache();
    }

    Class getModelClass(String modelName) {
        return (Class) categoryClasses.get(modelName);
    }

    // Non Business methods
    public JsonArray getNayaMessageRecords() {
        // The "naya" records sit in one accompanying-master record stored under the id "key".
        return getAccompanyingMaster("naya").getAsJsonArray();
    }

    MasterMap getAccompanyingMaster(String category) {
        return (MasterMap) dataStore.getModel(category, "key", false);
    }

    public String getCircleOrStateName(String opcrOpr, String opcrCircle) {
        if (hub.string.isBlank(opcrOpr) || hub.string.isBlank(opcrCircle)) {
            hub.log.warn("getCircleOrStateName called with Null values");
            return null;
        }
        MasterBase rec;
        // An operator of "__" is what `getOpcrForStd` returns for landline series, so the "circle"
        // is then a state code, and its "title" is used.
        if (hub.string.equals(opcrOpr, "__")) {//__ represents the ISD STD number Operator.
            rec = dataStore.getModel("indiastate", opcrCircle, true);
            if (rec == null) {
                hub.dataBug("INDIA_STATE_NOT_FOUND", opcrCircle);
                // A missing record is reported, and the code itself is returned as the display
                // name.
                return opcrCircle;
            }
            return rec.getJson().optString("title", opcrCircle);
        } else {
            rec = dataStore.getModel("circle", opcrCircle, true);
            if (rec == null) {
                hub.dataBug("CIRCLE_NOT_FOUND", opcrCircle);
                return opcrCircle;
            }
            return rec.getJson().optString("name", opcrCircle);
        }
    }

    public String getCircleName(String opcrCircle) {
        // Only null is rejected here; a blank code goes on to the lookup.
        if (opcrCircle == null) {
            hub.log.warn("getCircleName called with Null values");
            return null;
        }
        MasterBase rec = dataStore.getModel("circle", opcrCircle, true);
        if (rec == null) {
            hub.dataBug("CIRCLE_NOT_FOUND", opcrCircle);
            return opcrCircle;
        }
        return rec.getJson().optString("name", opcrCircle);
    }

    public boolean isLocalMobile(String opr, String phoneCircle, String mobile) {
        // Same circle always counts as local; otherwise the operator-circle record must list
        // `mobile` in "localMobiles".
        if (hub.string.equals(phoneCircle, mobile)) return true;
        MasterBase rec = findOperatorCircle(opr, phoneCircle);
        if (rec == null) return false;
        JsonArray mobileArr = rec.getJson().optJsonArray("localMobiles", null);
        return (mobileArr != null && mobileArr.contains(mobile));
    }

    public boolean isLocalFixedLine(String simCircle, String otherCircle) {
        // Same circle is local; otherwise the SIM circle's "localFixedLines" array must contain
        // the other circle.
        if (hub.string.equals(simCircle, otherCircle)) return true;
        MasterBase rec = dataStore.getModel("circle", simCircle, true);
        if (rec == null) {
            hub.dataBug("CIRCLE_NOT_FOUND", simCircle);
            return false;
        }
        JsonArray fixedLineArr = rec.getJson().optJsonArray("localFixedLines", null);
        return (fixedLineArr != null && fixedLineArr.contains(otherCircle));
    }

    private MasterBase findOperatorCircle(String opr, String phoneCircle) {
        if (opr == null || phoneCircle == null) return null;
        Json criteria = new Json();
        criteria.put("operator", opr);
        criteria.put("circle", phoneCircle);
        // Operator-circle records are keyed by the JSON string of operator and circle.
        return dataStore.getModel("operatorcircle", criteria.toString(), true);
    }

    public String getClientAppId(String packageName) {
        // Relies on `init` having set `clientAppManager`.
        return clientAppManager.getClientAppId(packageName);
    }

    public JsonArray getAllClientAppAttr() {
        return listStore.getJsonArray("clientappattr", false);
    }

    public String getClientString(String stringId) {
        // Picks the text for the user's language, falling back to English. Example: language "HI"
        // becomes "hi"; if "langStrz" has no "hi", the English code is tried. Null comes back when
        // the record, the map or both texts are missing.
        MasterBase rec = dataStore.getModel("clientstring", stringId, true);
        if (rec == null) return null;
        Json langStrz = rec.getJson().optJson("langStrz");
        if (langStrz == null) return null;
        String defCode = AppLocale.ENGLISH.code;
        String userPrefLocale = (String) hub.app.getInitState("language", defCode);
        userPrefLocale = userPrefLocale.toLowerCase();
        String name = langStrz.optString(userPrefLocale, null);
        if (name == null && !defCode.equals(userPrefLocale)) {
            name = langStrz.optString(defCode, null);
        }
        return name;
    }

    public Pair fetchCountry(String number) {
        // "+91" numbers and blank or short ones go straight to the default pair without any
        // lookup.
        if (hub.string.isBlank(number) || number.length() < 5 || number.startsWith("+91")) return defaultCountry;
        // Drops the first character and takes the next four, then tries shorter prefixes. Example:
        // "+4420…" tries "4420", "442", "44", then "4".
        String key = number.substring(1, 5);
        for (int i = 0; i < 4; i++) {
            MasterBase rec = dataStore.getModel("country", key, true);
            if (rec != null) {
                Json json = rec.getJson();
                String cCode = json.optString("code", key);
                String cName = json.optString("name", cCode);
                return Pair.create(cCode, cName);
            }
            key = key.substring(0, key.length() - 1);
        }
        hub.dataBug("COUNTRY_NOT_FOUND", number);
        return defaultCountry;
    }

    public JsonArray getUssdPullEntries(boolean prepaid, String opr, String circle, String type) {
        JsonArray entryRecs = listStore.getJsonArray("direntry");
        JsonArray entries = new JsonArray();
        // Keeps "direntry" rows with code "BAL", mode "USSD", the same operator and circle, and
        // the same prepaid flag; a row without "prepaid" counts as prepaid.
        for (Json rec : (Iterable<Json>) entryRecs) {
            boolean resultPrepaid = rec.optBoolean("prepaid", true);
            String code = rec.optString("code", null);
            String dataMode = rec.optString("mode", null);
            String resultOpr = rec.optString("operator", null);
            String resultCirlce = rec.optString("circle", null);
            JsonArray typeList = rec.optJsonArray("subtype", null);

            if (!hub.string.equals(code, "BAL") || !hub.string.equals(dataMode, "USSD") ||
                    !hub.string.equals(opr, resultOpr) || !(hub.string.equals(circle, resultCirlce)) ||
                    (resultPrepaid != prepaid)) {
                continue;
            }

            if (typeList == null) continue;
            // A subtype item matches either as an equal string or as a `Json` object that has
            // `type` as a key; each row is added at most once.
            for (Object singleType : typeList) {
                if ((singleType instanceof String && hub.string.equals(type, (String) singleType)) ||
                        (singleType instanceof Json && ((Json) singleType).has(type))) {
                    entries.add(rec);
                    break;
                }
            }
        }
        return entries;
    }

    public Json getPostpaidEntry(String opr, String circle, String type) {
        JsonArray entryRecs = this.listStore.getJsonArray("direntry");
        for (int i = 0; i < entryRecs.size(); i++) {
            Json rec = (Json) entryRecs.get(i);
            String code;
            String dataMode;
            String resultOpr;
            String resultCircle;
            boolean resultPrepaid = rec.optBoolean("prepaid", true);
            code = rec.optString("code", null);
            dataMode = rec.optString("mode", null);
            resultOpr = rec.optString("operator", null);
            resultCircle = rec.optString("circle", null);

            // Returns the first non-prepaid USSD row whose code equals `type`; a row missing
            // "prepaid" counts as prepaid and is skipped.
            if (resultPrepaid || !hub.string.equals(code, type) || !hub.string.equals(dataMode, "USSD") ||
                    !hub.string.equals(opr, resultOpr) || !(hub.string.equals(circle, resultCircle))) {
                continue;
            }
            return rec;
        }
        return null;
    }

    public Json getEntryForOperatorOffers(String opr, String circle) {
        JsonArray entryRecs = this.listStore.getJsonArray("direntry");
        for (int i = 0; i < entryRecs.size(); i++) {
            Json rec = (Json) entryRecs.get(i);
            boolean resultPrepaid = rec.optBoolean("prepaid", true);
            String code = rec.optString("code", null);
            String dataMode = rec.optString("mode", null);
            String resultOpr = rec.optString("operator", null);
            String resultCircle = rec.optString("circle", null);

            // First prepaid USSD row with code "OP_OFRS" for this operator and circle.
            if (resultPrepaid && hub.string.equals(code, "OP_OFRS") && hub.string.equals(dataMode, "USSD") &&
                    hub.string.equals(opr, resultOpr) && hub.string.equals(circle, resultCircle)) {
                return rec;
            }
        }

        return null;
    }

    public Json getUssdPullEntry(String id) {
        JsonArray entryRecs = this.listStore.getJsonArray("direntry");
        for (int i = 0; i < entryRecs.size(); i++) {
            Json rec = (Json) entryRecs.get(i);
            // Linear scan over all "direntry" rows, comparing "_id" as a string.
            if (hub.string.equals(id, rec.optString("_id", null))) {
                return rec;
            }
        }
        return null;
    }

    public String getExperimentValue(String key) {
        MasterBase rec = this.dataStore.getModel("experiment", key, true);
        if (rec == null) return null;
        return rec.getJson().optString(("value"), null);
    }

    public String getExperimentString(String key) {
        String value = getExperimentValue(key);
        if (value == null) return null;
        // The client-string id joins the key and its value, so key "X" with value "B" reads string
        // "X.B".
        return getClientString(new StringBuilder().append(key).append(".").append(value).toString());
    }

    public boolean hasGcCode(String category) {
        return dataStore.getModel("gccode", category, true) != null;
    }

    public Json getGenericClientValue(String category, String key) {
        // Called only for its consistency assertion; the returned `gccode` is not used.
        getGcCodeValue(category, false);
        Json value = fetchGenericClient(category, key);
        // A matching "gcversion" row overrides the base generic-client value.
        return resolveGcVersion(value, category, key);
    }

    public Json getGenericClientValue(String category, String key, String opr, String circle) {
        getGcCodeValue(category, true);
        Json value = fetchGenericClient(category, key);
        // Priority: "gcversion" first, then operator plus circle, then operator, then circle, then
        // the base value.
        return resolveGenericValue(value, category, opr, circle, key);
    }

    private Json getGcCodeValue(String category, boolean needsOpCr) {
        MasterBase rec = this.dataStore.getModel("gccode", category, true);
        // A missing code is reported as a data bug and yields an empty `Json`, with no assertion.
        if (rec == null) {
            hub.dataBug("GC_CODE_MISSING", "category:{} syncHash:{} syncSeg:{}", category, syncHash, this.syncSeg);
            return new Json();
        }
        Json gcCode = rec.getJson();
        boolean overrideByOp = gcCode.optBoolean("overrideByOp", false);
        boolean overrideByCr = gcCode.optBoolean("overrideByCr", false);

        // Consistent when the caller passes operator/circle and at least one override flag is set,
        // or passes neither and no flag is set. Example: overrideByOp true, called without
        // operator/circle, is not in sync and fails the assertion.
        boolean inSync = ((overrideByOp || overrideByCr) && needsOpCr) || (!needsOpCr && !overrideByOp && !overrideByCr);
        hub.asserT(inSync, "op cr overriding for gccode not in sync with server " + category);
        return gcCode;
    }

    private Json resolveGenericValue(Json value, String category, String opr, String circle, String key) {
        Json finalValue;
        if ((finalValue = fetchGcVersion(category, key)) != null)
            return finalValue;
        else if ((finalValue = fetchGcOperatorCircle(category, opr, circle, key)) != null)
            return finalValue;
        else if ((finalValue = fetchGcOperator(category, opr, key)) != null)
            return finalValue;
        else if ((finalValue = fetchGcCircle(category, circle, key)) != null)
            return finalValue;
        return value;
    }

    private Json resolveGcVersion(Json value, String category, String key) {
        Json finalValue;
        if ((finalValue = fetchGcVersion(category, key)) != null)
            return finalValue;
        return value;
    }

    private Json fetchGenericClient(String category, String key) {
        Json crit = new Json();
        crit.put("category", category);
        crit.put("key", key);
        MasterBase rec = this.dataStore.getModel("genericclient", crit.toString(), true);
        // Asserts the record exists, but the null check on the next line still returns null if it
        // does not.
        hub.asserT(rec != null, "GC Master data missing for {}/{}", category, key);
        return (rec != null) ? rec.getJson().optJson("value") : null;
    }

    private Json fetchGcOperator(String category, String operator, String key) {
        Json crit = new Json();
        crit.put("category", category);
        crit.put("key", key);
        crit.put("operator", operator);
        MasterBase rec = this.dataStore.getModel("gcoperator", crit.toString(), true);
        return (rec != null) ? rec.getJson().optJson("value") : null;
    }

    private Json fetchGcCircle(String category, String circle, String key) {

        Json crit1 = new Json();
        crit1.put("category", category);
        crit1.put("key", key);
        crit1.put("circle", circle);
        MasterBase rec = this.dataStore.getModel("gccircle", crit1.toString(), true);
        return (rec != null) ? rec.getJson().optJson("value") : null;
    }

    private Json fetchGcOperatorCircle(String category, String operator, String circle, String key) {
        Json crit2 = new Json();
        crit2.put("category", category);
        crit2.put("key", key);
        crit2.put("operator", operator);
        crit2.put("circle", circle);
        MasterBase rec = this.dataStore.getModel("gcoperatorcircle", crit2.toString(), true);
        return (rec != null) ? rec.getJson().optJson("value") : null;
    }

    private Json fetchGcVersion(String category, String key) {
        String resultCategory, resultKey;
        // Scans every "gcversion" row and compares the "category" and "key" inside its "_id"; the
        // first match wins.
        JsonArray recs = this.listStore.getJsonArray("gcversion", true);
        for (Json rec : (Iterable<Json>) recs) {
            Json crit = rec.optJson("_id");

            resultCategory = crit.optString("category", null);
            resultKey = crit.optString("key", null);

            if (hub.string.equals(category, resultCategory) && hub.string.equals(key, resultKey)) {
                return rec.optJson("value");
            }
        }
        return null;
    }

    public Pair getOpcrForImsi(String imsi) {
        // The first six digits are passed on as MCC plus MNC. A miss is reported only for IMSIs
        // starting with "404" or "405".
        if (hub.string.isBlank(imsi) || imsi.length() < 6) return null;
        String networkCode = imsi.substring(0, 6);
        Pair opcr = getNetworkOpcr(networkCode);

        if (opcr == null && (imsi.startsWith("404") || imsi.startsWith("405"))) {
            hub.dataBug("MCC_MNC_NOT_FOUND", "imsi is:{}", imsi);
        }
        return opcr;
    }

    public Pair getNetworkOpcr(String networkCode) {// Network code should be at least 5 digits long.
        if (hub.string.isBlank(networkCode) || networkCode.length() < 5) return null;
        // Example: "405854" gives MCC "405" and MNC "854", then falls back to "85"; "40410" gives
        // MCC "404" and MNC "10"; "40512" gives MNC "12", since `Math.min` caps the end at the
        // string length.
        int endIndex = networkCode.startsWith("404") ? 2 : 3;// MCC 404 uses a 2 digit MNC.

        String mcc = networkCode.substring(0, 3);
        String mnc = networkCode.substring(3, Math.min(3 + endIndex, networkCode.length()));

        MasterBase rec = dataStore.getModel("mnc", mcc + "-" + mnc, true);
        if (rec == null && mnc.length() == 3) {// Fall back to a 2 digit MNC.
            mnc = mnc.substring(0, 2);
            rec = dataStore.getModel("mnc", mcc + "-" + mnc, true);
        }

        if (rec == null) return null;
        Json json = rec.getJson();
        return Pair.create(json.optString("operator", null), json.optString("circle", null));
    }

    public boolean hasDataPackUssd(String operator) {
        MasterBase rec = dataStore.getModel("operator", operator, true);
        if (rec == null) {
            hub.dataBug("OPERATOR_NOT_FOUND", operator);
            return false;
        }
        Json json = rec.getJson();
        Json info = json.optJson("info");
        // Without an "info" object this returns true, whereas `isIncomingFree` returns false in
        // that case.
        return (info == null) || info.optBoolean("dataPackUssd", false);
    }

    public boolean isIncomingFree(String operator) {
        MasterBase rec = dataStore.getModel("operator", operator, true);
        if (rec == null) {
            hub.dataBug("OPERATOR_NOT_FOUND", operator);
            return false;
        }
        Json json = rec.getJson();
        Json info = json.optJson("info");
        return (info != null) && info.optBoolean("isIncomingFree", false);
    }

    public String getOperatorName(String opr) {

        if (opr == null) {
            hub.log.warn("getOperatorName called with Null values");
            return null;
        }
        MasterBase rec = dataStore.getModel("operator", opr, true);
        if (rec == null) {
            hub.dataBug("OPERATOR_NOT_FOUND", opr);
            return opr;
        }
        Json json = rec.getJson();
        // Falls back to the given code when the record has no "name".
        opr = json.optString("name", opr);
        return opr;
    }

    public Pair getOpcrForNumber(String number) {
        Pair country = fetchCountry(number);
        // `fetchCountry` also returns "IN" for "+91" and for short or blank numbers, and those
        // then reach the series lookup.
        boolean isIndia = hub.string.equals((CharSequence) country.first, "IN");

        return (isIndia) ? getOpcrForNumberSeries(number, true) : null;
    }

    private Pair getOpcrForNumberSeries(String number, boolean isCapped) {
        // Expects at least ten characters. The series is the four characters at index 3 and the
        // digit at index 7; for "+919845012345" that gives series "9845" and digit "0".
        if (number == null || number.length() < 10) {
            if (isCapped) hub.log.warn("getOpcrForNumber: Invalid number lookup {}", number);
            return null;
        }

        int seriesLen = 4;
        int digitLen = 1;
        String series = number.substring(3, 3 + seriesLen);
        String digitStr = number.substring(3 + seriesLen, 3 + seriesLen + digitLen);

        MasterBase rec = this.dataStore.getModel("numberseries", series, true);
        if (rec == null) {// Checking for landlines(STD Code)
            Pair opcr = getOpcrForStd(series, isCapped);
            String deviceInfo = (String) hub.app.getInitState("deviceInfo", "notDone");
            // Reported only when the cache holds records and device info is done, so a lookup
            // during early start-up is not counted as a data bug.
            if (opcr == null && (this.dataStore.size() > 0) && hub.string.equalsAny(deviceInfo, "done", "postInitReq")) {
                hub.dataBug("NUMBER_SERIES_NOT_FOUND", "Number is:{}", number);
            }
            return opcr;
        }
        // "opcrz" maps digit ranges such as "0-4" to a four-character code. Single digits compare
        // correctly as strings, and "ABCD" splits into operator "AB" and circle "CD".
        Json opcrizRecs = rec.getJson().optNewJson("opcrz");
        Iterator it = opcrizRecs.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry opcrEntry = (Map.Entry) it.next();
            String[] opcrRange = ((String) opcrEntry.getKey()).split("-");
            if (opcrRange.length != 2) {
                hub.dataBug("INVALID_MASTER_DATA", rec.getJson().toString());
                continue;// Should Never happen
            }
            if ((opcrRange[0].compareTo(digitStr) <= 0) && (opcrRange[1].compareTo(digitStr) >= 0)) {
                String opcr = (String) opcrEntry.getValue();
                String resOpr = opcr.substring(0, 2);
                String resCircle = opcr.substring(2, 4);
                return Pair.create(resOpr, resCircle);
            }
        }
        // A series with no matching range still gets the landline fallback before being reported.
        Pair opcr = getOpcrForStd(series, isCapped);
        if (opcr == null) {
            hub.dataBug("NUMBER_SERIES_NOT_FOUND", "Number is:{}", number);
        }
        return opcr;
    }

    private Pair getOpcrForStd(String digits, boolean isCapped) {
        // Tries prefixes of length 4, 3 and 2 of the series, for example "8022", "802", "80". A
        // hit returns operator "__" with the record's "group" as the circle.
        for (int i = 4; i > 1; i--) {//From 4 letter code to 2 letter code as 1 letter is never used.
            String code = digits.substring(0, i);
            MasterBase rec = this.dataStore.getModel("std", code, true);
            if (rec != null) {
                return Pair.create("__", rec.getJson().optString("group", null));
            }
        }
        return null;
    }

    public JsonArray getOperatorPlans(String operator, String circle, boolean log) {
        String key = OpcrCumulativeModel.makeKey(operator, circle);
        OpcrCumulativeModel model = (OpcrCumulativeModel) dataStore.getModel("operatorplan", key, true);
        // A missing plan set yields an empty array, reported only when `log` is true.
        if (model == null) {
            if (log) {
                hub.dataBug("PLANS_NOT_FOUND", "operator is:{} circle is:{}", operator, circle);
            }
            return new JsonArray();
        }
        return model.getAsJsonArray();
    }

    public Json getOperatorPlan(Json plan) {
        String opr = plan.optString("operator", null);
        String circle = plan.optString("circle", null);
        // `Integer.MIN_VALUE` stands in for an absent "rc", so a plan and a stored entry that both
        // lack it match each other.
        int cnfIdToFetch = plan.optInt("rc", Integer.MIN_VALUE);
        String modeToFetch = plan.optString("mode", null);
        JsonArray plans = getOperatorPlans(opr, circle, true);
        for (Object value : plans) {
            Json oPlan = (Json) value;
            Json oPlanId = oPlan.optJson("_id");
            int cnfId = oPlanId.optInt("rc", Integer.MIN_VALUE);
            String mode = oPlanId.optString("mode", null);
            if (hub.string.equals(modeToFetch, mode) && cnfIdToFetch == cnfId) {
                return oPlan;
            }
        }
        return null;
    }

    public long getLastCheckTs(String operator, String circle) {
        // Returns -1 for null arguments, for no plan header, or for a header without
        // "lastCheckTS".
        if (operator == null || circle == null) return -1;
        Json planHeader = getPlanHeader(operator, circle);
        if (planHeader == null) return -1;
        return planHeader.optLong("lastCheckTS", -1);
    }

    public boolean isSupported(String operator, String circle) {
        if (operator == null || circle == null) return false;
        Json planHeader = getPlanHeader(operator, circle);
        // A header that exists but has no support flag counts as supported.
        return planHeader != null && planHeader.optBoolean("isZalridorSupported", true);
    }

    public JsonArray getPlanHeaders() {
        return listStore.getJsonArray("planheader");
    }

    public String getBasePlanTagTitle(String operator, String circle) {
        Json planHeader = getPlanHeader(operator, circle);
        if (planHeader != null) {
            String tagTitle = planHeader.optString("basePlanTitle", null);
            if (hub.string.isNotBlank(tagTitle)) {
                // The client-string id is "BasePlanTitle" followed by the header's title.
                return getClientString("BasePlanTitle" + tagTitle);
            }
        }
        return null;
    }

    public Json getPlanHeader(String operator, String circle) {
        Json criteria = new Json();
        criteria.put("operator", operator);
        criteria.put("circle", circle);
        // Plan headers are keyed by the JSON string of operator and circle.
        MasterBase modalObj = dataStore.getModel("planheader", criteria.toString(), true);
        return (modalObj != null) ? modalObj.getJson() : null;
    }

    public Json getChatBotData() {
        Json data = new Json();
        // Both chat-bot strings may be null when missing; the generic value goes through the
        // version override.
        data.put("chatBotGc", getGenericClientValue("CHAT_BOT", "CONFIG"));
        data.put("ChatBotNormalBtn", getClientString("ChatBotNormalBtn"));
        data.put("ChatBotExitToast", getClientString("ChatBotExitToast"));
        return data;
    }

    public DexParserModel getParser() {
        // Loads the parser only when the field is empty. A parser already set by
        // `checkDataValidity` is returned without `loadParser`, and null comes back when no record
        // exists.
        if (this.parser == null) {
            this.parser = (DexParserModel) dataStore.getModel("bmparser", "BM_PARSER", false);
            if (this.parser != null) this.parser.loadParser();
        }
        return this.parser;
    }

    public String getUidPack(String uid) {
        MasterBase rec = dataStore.getModel("uidpack", uid, true);
        if (rec == null) return null;
        // Null when the uid has no record or the record has no "pack".
        return rec.getJson().optString("pack", null);
    }

    @Override
    public void deleteStaleData() {
        // Nothing to do though.
    }

    public boolean doesAdExist(String s, String s1, String s2) {
        return false;
    }

    @Override
    public List getSchemas() {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public Json getSummary(String s) {
        return null;
    }
}
