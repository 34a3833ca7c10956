/*
 * Keeps the app's shared state as Json maps inside one lazily created instance: init state,
 * version and user config, client preferences, global settings and per-day states. Setters change
 * the local map and post an event on the event bus. onEvent applies incoming events to the same
 * fields; the Adrishya instance then writes them to SharedPreferences or JsonStore and runs the
 * Firebase fetch, while the other instance only applies permission sync and Firebase activation.
 * The maps start null, so loadFromStorage or restoreConfigs, and dataInit or restoreInitState,
 * must run before the getters and setters.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.zalridor.bi.app.GApp;
import in.zalridor.mu.ds.Json;

import java.util.Collection;
import java.util.Iterator;

public final class AppStateManager implements MuComponent, ModuleHost {

    /**
     * Shared environment handle; the Firebase fetch listeners log through this same static field.
     */
    static MuEnvironment tag = MuEnvironment.get("MuApp");
    /**
     * Lazily set by getDefault and kept for the life of the process; it holds the application
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppStateManager instance;

    public Application context;
    public MessageBridge bridge;

    /**
     * adrishya picks between persisting and merely reacting in onEvent; initDone is set at the end
     * of muInit and dataInitDone at the end of dataInit.
     */
    private boolean adrishya, initDone, dataInitDone;

    private Json versionConfig, userConfig, globalSetting, dayStates;
    /**
     * Null until resetMissingPerms or restoreInitState assigns it; Permission.EventId removes
     * entries from it in place.
     */
    private Collection missingPerms;
    /**
     * Stays "Bi" until muInit replaces it with "Adrishya" or "Ui".
     */
    private String name = "Bi";
    private Json initState, clientPref;

    FirebaseRemoteConfig firebaseConfig;

    /**
     * Only the first call's adrishya flag takes effect; later calls return the existing instance
     * whatever they pass, and the constructor ignores the tag argument.
     */
    public static AppStateManager getDefault(MuEnvironment tag, boolean adrishya) {
        if (instance == null)
            instance = new AppStateManager(tag, adrishya);

        return instance;
    }

    private AppStateManager(MuEnvironment tag, boolean adrishya) {
        context = GApp.getContext();
        this.adrishya = adrishya;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void muInit() {
        name = isAdrishya() ? "Adrishya" : "Ui";

        String[] events = new String[]{
                "UPDATE_CLIENT_PREF",
                "UPDATE_GLOBAL_SETTING",
                "__config__",
                "UPDATE_DAY_STATES",
                "BootTimeUpdated.EventId",
                "Master.SyncData.eventId",
                "UPDATE_VERSION_CONFIG",
                "Android.TimeChanged",
                "INIT_STATE",
                "Permission.EventId",
                "Android.ScheduleTask",
                "MuApp.UpdateInitState"
        };

        // Only the non-Adrishya instance subscribes to the permission sync event, which it applies
        // in handleSyncEvent.
        tag.eventBus.subscribe(this, events);
        if (!adrishya) {
            tag.eventBus.subscribe(this, "MuApp.PERM_SYNC_EVENT");
        }

        // Defaults come from defaultFirebaseConfig. fetch runs asynchronously, so the
        // activateFetched call that follows applies values fetched earlier, not the result of this
        // fetch.
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        firebaseConfig.setDefaults(defaultFirebaseConfig());
        firebaseConfig.fetch();
        firebaseConfig.activateFetched();

        initDone = true;
    }

    /**
     * Loads init state from the init_state_pref preferences, or on first run builds the defaults
     * and writes them back along with DATA_VERSION_KEY, then loads the locale and computes missing
     * permissions.
     */
    public void dataInit() {
        tag.log.info("dataInit...");

        SharedPreferences pref = context.getSharedPreferences("init_state_pref", Context.MODE_PRIVATE);
        String jsonStr = pref.getString("INIT_STATE_JSON", "");

        // A missing key returns the empty default, which takes the default branch.
        if (tag.string.isNotBlank(jsonStr)) {
            initState = tag.string.toJson(jsonStr);
            tag.log.debug("Reading initState from prefs:{}", initState);
        } else {
            initState = defaultInitState();
            tag.log.debug("Assigning defaultInitState:{}", initState);

            SharedPreferences.Editor edit = context.getSharedPreferences("init_state_pref", Context.MODE_PRIVATE).edit();
            edit.putString("INIT_STATE_JSON", initState.toString());
            edit.putInt("DATA_VERSION_KEY", 38);
            edit.apply();
        }

        AppLocale.loadCurrentLocale();
        // Because missingPerms is still null on the first call, this always posts a permission
        // sync event here.
        resetMissingPerms();
        dataInitDone = true;
    }

    @Override
    public boolean isInitDone() {
        return initDone;
    }

    /**
     * Returns false until deviceInfo is "done" or "postInitReq" and, outside Adrishya, the UI
     * handshake payload is done. After that the version counts as unsupported if the
     * unsupportedVersion global setting equals the current version name, or
     * compareVersionNumber(current, minimum) is positive.
     */
    @Override
    public boolean isUnsupportedVersion() {
        String deviceInfo = (String) getInitState("deviceInfo", "notDone");
        boolean deviceInfoDone = tag.string.equalsAny(deviceInfo, "done", "postInitReq");

        if (!deviceInfoDone || !(adrishya || tag.ui.isHandshakePayloadDone())) {
            return false;
        }

        String unsupportedVersion = (String) getGlobalSetting("unsupportedVersion");
        String curVersion = tag.android.appVersionName();
        // With no minVersion in the config, the current version is compared with itself.
        String minVersion = (String) getVersionConfig("minVersion", curVersion);

        boolean isUnsupported = tag.string.equals(unsupportedVersion, curVersion) || tag.string.compareVersionNumber(curVersion, minVersion) > 0;
        return isUnsupported;
    }

    @Override
    public Collection getMissingPerms() {
        return missingPerms;
    }

    public boolean isDataInitDone() {
        return dataInitDone;
    }

    /**
     * Replaces the stored set and posts it only when it differs from the new result, so repeated
     * calls with unchanged permissions post nothing.
     */
    public void resetMissingPerms() {
        tag.log.debug("Came to reset missing permissions");

        Collection newPermGroups = PermissionGroup.getMissingNeededPerms();
        if (missingPerms == null || !tag.collection.isEqualCollection(missingPerms, newPermGroups)) {
            this.missingPerms = newPermGroups;

            Json payload = new Json();
            payload.put("missingPermissions", newPermGroups);
            tag.eventBus.post(tag, "MuApp.PERM_SYNC_EVENT", payload);
        }
    }

    /**
     * Each plain getter reads its map directly, so it needs that map loaded first.
     */
    @Override
    public Object getVersionConfig(String key) {
        return versionConfig.opt(key);
    }

    @Override
    public Object getUserConfig(String key) {
        return userConfig.opt(key);
    }

    @Override
    public Object getClientPref(String key) {
        return clientPref.opt(key);
    }

    @Override
    public Object getGlobalSetting(String key) {
        return globalSetting.opt(key);
    }

    @Override
    public Object getInitState(String key) {
        return initState.opt(key);
    }

    /**
     * Each defaulted getter replaces any null result from the plain getter with def.
     */
    @Override
    public Object getVersionConfig(String key, Object def) {
        Object ret = getVersionConfig(key);
        return ret == null ? def : ret;
    }

    @Override
    public Object getUserConfig(String key, Object def) {
        Object ret = getUserConfig(key);
        return ret == null ? def : ret;
    }

    @Override
    public Object getClientPref(String key, Object def) {
        Object ret = getClientPref(key);
        return ret == null ? def : ret;
    }

    @Override
    public Object getGlobalSetting(String key, Object def) {
        Object ret = getGlobalSetting(key);
        return ret == null ? def : ret;
    }

    @Override
    public Object getInitState(String key, Object def) {
        Object ret = getInitState(key);
        return ret == null ? def : ret;
    }

    /**
     * Day states are nested by today's date stamp and then by key; when today has no entry a fresh
     * empty Json is returned.
     */
    @Override
    public Json getDayStates(String key) {
        String stamp = tag.date.getDateStampToday();
        Json ret = dayStates.optJson(stamp);

        if (ret == null) return new Json();
        else return ret.optNewJson(key);
    }

    @Override
    public FirebaseRemoteConfig getFirebaseConfig() {
        return firebaseConfig;
    }

    /**
     * putClientPref does the change check; the whole clientPref map is posted only when a value
     * changed, and receivers re-apply it through applyClientPrefs.
     */
    @Override
    public boolean setClientPref(String key, Object value) {
        boolean isValueUpdated = putClientPref(key, value);

        if (isValueUpdated) {
            tag.eventBus.post(tag, "UPDATE_CLIENT_PREF", clientPref);
        }

        return isValueUpdated;
    }

    @Override
    public boolean setGlobalSetting(String key, Object value) {
        Object keyValue = globalSetting.opt(key);

        // An equal value is a no-op: nothing is stored or posted and false is returned.
        if (keyValue != null && keyValue.equals(value)) {
            return false;
        }

        globalSetting.put(key, value);
        // The full map is posted, and onEvent on the receiving side assigns it wholesale.
        tag.eventBus.post(tag, "UPDATE_GLOBAL_SETTING", globalSetting);

        return true;
    }

    /**
     * Returns false when the value is unchanged. Otherwise it stores it and posts two events:
     * MuApp.UpdateInitState with only the changed key, which receivers merge, and INIT_STATE with
     * a full snapshot. Setting loginHandle from "a" to "b" first stores "b", then recursively sets
     * oldLoginHandle to "a", whose events go out before those for loginHandle.
     */
    @Override
    public boolean setInitState(String key, Object value) {
        Object keyObject = initState.opt(key);
        if (keyObject != null && keyObject.equals(value))
            return false;

        initState.put(key, value);

        if (tag.string.equals(key, "language")) {
            AppLocale.loadCurrentLocale();
        } else if (tag.string.equals(key, "loginHandle") && keyObject != null) {
            // Only a previous non-null handle is recorded.
            setInitState("oldLoginHandle", keyObject);
        }

        Json payload = new Json();
        Json vals = new Json();
        vals.put(key, value);
        payload.put("vals", vals);
        tag.eventBus.post(tag, "MuApp.UpdateInitState", payload);
        tag.eventBus.post(tag, "INIT_STATE", snapshotInitState());

        return true;
    }

    /**
     * Writes the value under today's stamp, then posts the whole dayStates map rather than only
     * today's entry.
     */
    @Override
    public void setDayStates(String key, Json value) {
        String stamp = tag.date.getDateStampToday();

        Json today = dayStates.optNewJson(stamp);
        today.put(key, value);
        tag.eventBus.post(tag, "UPDATE_DAY_STATES", dayStates);
    }

    /**
     * The Adrishya instance stores valJson in JsonStore under the pk; it receives this event
     * through the subscription made in loadFromStorage.
     */
    @Override
    public void saveModuleSetting(String stamp, Json value) {
        Json moduleSettingPayload = new Json();
        moduleSettingPayload.put("ModuleSetting.pk", stamp);
        moduleSettingPayload.put("ModuleSetting.valJson", value);
        tag.eventBus.post(tag, "ModuleSetting.id", moduleSettingPayload);
    }

    @Override
    public boolean isAdrishya() {
        return adrishya;
    }

    /**
     * Builds the settings from clientPref and initState, with fallbacks matching defaultClientPref
     * for the booleans. It is called only from persistEvent, so only the Adrishya instance sends
     * it.
     */
    private void sendClientSettings() {
        Json request = new Json();
        Json clientSettings = new Json();
        clientSettings.put("notifyCall", clientPref.optBoolean("ClientPref.notifyCall", false));
        clientSettings.put("notifySms", clientPref.optBoolean("ClientPref.notifySms", false));
        clientSettings.put("notifyNayaMsg", clientPref.optBoolean("ClientPref.notifyNayaMsg", true));
        clientSettings.put("notifyPersistent", clientPref.optString("ClientPref.notifyPersistent", null));
        clientSettings.put("language", initState.optString("language", null));
        clientSettings.put("notificationTheme", clientPref.optString("ClientPref.notificationTheme", null));
        clientSettings.put("nayaLanguage", initState.optString("nayaLanguage", null));

        request.put("clientSettings", clientSettings);
        tag.beam.sendOfflineRequest("UPDATE_CLIENT_SETTINGS", request);
    }

    /**
     * The keys here must match those read by restoreInitState.
     */
    Json snapshotInitState() {
        Json data = new Json();
        data.put("INIT_STATE_JSON", initState);
        data.put("MISSING_PERMS", missingPerms);

        return data;
    }

    /**
     * Needs MISSING_PERMS to be a non-null, modifiable collection, because filterMissingPerms
     * iterates it and removes granted groups from it.
     */
    void restoreInitState(Json data) {
        filterMissingPerms((Collection) data.opt("MISSING_PERMS"));
        initState = data.optJson("INIT_STATE_JSON");
        AppLocale.loadCurrentLocale();
    }

    /**
     * The keys here must match those read by restoreConfigs.
     */
    Json snapshotConfigs() {
        Json data = new Json();

        data.put("VERSION_CONFIG", versionConfig);
        data.put("USER_CONFIG", userConfig);
        data.put("CLIENT_PREF", clientPref);
        data.put("GLOBAL_SETTING", globalSetting);
        data.put("DAY_STATES", dayStates);

        return data;
    }

    void restoreConfigs(Json data) {
        versionConfig = data.optJson("VERSION_CONFIG");
        userConfig = data.optJson("USER_CONFIG");
        globalSetting = data.optJson("GLOBAL_SETTING");
        dayStates = data.optJson("DAY_STATES");
        // Client prefs go through applyClientPrefs, so an absent CLIENT_PREF leaves the current
        // map in place, and present values are merged into it.
        applyClientPrefs(data.optJson("CLIENT_PREF"));
    }

    /**
     * Config events replace their map wholesale, and client prefs are merged key by key.
     * Init-state updates merge only the changed keys, and a permission event removes the granted
     * group. Events that no case matches, such as INIT_STATE, still reach the persist or sync step
     * below.
     */
    private void onEvent(String eventId, Json payload) {
        tag.log.trace("updating eventId:{}", eventId);

        switch (eventId) {
            case "__config__":
                this.userConfig = payload;
                break;
            case "UPDATE_CLIENT_PREF":
                applyClientPrefs(payload);
                break;
            case "UPDATE_GLOBAL_SETTING":
                this.globalSetting = payload;
                break;
            case "UPDATE_VERSION_CONFIG":
                this.versionConfig = payload;
                break;
            case "UPDATE_DAY_STATES":
                this.dayStates = payload;
                break;
            case "BootTimeUpdated.EventId":
                // A missing bootTime is passed as 0.
                tag.date.setBootTime(payload.optLong("bootTime", 0));
                break;
            case "Permission.EventId":
                PermissionGroup permissionGroup = (PermissionGroup) payload.opt("group");
                // Requires missingPerms to have been set by resetMissingPerms or restoreInitState.
                missingPerms.remove(permissionGroup);
                break;
            case "MuApp.UpdateInitState":
                Json vals = payload.optJson("vals");
                initState.merge(vals);
                // Reloaded after every merge, because the merged keys may include language.
                AppLocale.loadCurrentLocale();
                break;
        }

        // The Adrishya process persists changes, the UI process only reacts to them
        if (isAdrishya()) persistEvent(eventId, payload);
        else handleSyncEvent(eventId, payload);
    }

    /**
     * The non-Adrishya side only refreshes permissions and activates Firebase values; fetching
     * happens on the Adrishya side in persistEvent.
     */
    private void handleSyncEvent(String eventId, Json json) {
        switch (eventId) {
            case "MuApp.PERM_SYNC_EVENT":
                filterMissingPerms((Collection) json.opt("missingPermissions"));
                break;
            case "Android.ScheduleTask":
                firebaseConfig.activateFetched();
                break;
        }
    }

    /**
     * Removes granted groups from the given collection in place, then adopts that collection as
     * missingPerms.
     */
    private void filterMissingPerms(Collection missingPerms) {
        Iterator<PermissionGroup> iterator = missingPerms.iterator();

        while (iterator.hasNext()) {
            PermissionGroup permissionGroup = iterator.next();
            if (permissionGroup.hasPermission()) {
                iterator.remove();
            }
        }

        this.missingPerms = missingPerms;
    }

    /**
     * Runs only on the Adrishya instance and writes each changed map to storage.
     */
    private void persistEvent(String eventId, Json payload) {
        switch (eventId) {
            case "MuApp.UpdateInitState":
                SharedPreferences.Editor edit = context.getSharedPreferences("init_state_pref", Context.MODE_PRIVATE).edit();
                // The full merged initState is written, not just the changed vals.
                edit.putString("INIT_STATE_JSON", initState.toString());
                edit.apply();
                tag.log.error("setting initState:{}", initState);
                break;
            case "__config__":
                JsonStore.putJson("USER_CONFIG", userConfig);
                break;
            case "UPDATE_CLIENT_PREF":
                JsonStore.putJson("CLIENT_PREF", clientPref);
                // Saving client prefs also pushes the notification and language settings to the
                // server.
                sendClientSettings();
                break;
            case "UPDATE_GLOBAL_SETTING":
                JsonStore.putJson("GLOBAL_SETTING", globalSetting);
                break;
            case "UPDATE_DAY_STATES":
                JsonStore.putJson("DAY_STATES", dayStates);
                break;
            case "ModuleSetting.id":
                JsonStore.putJson(payload.optString("ModuleSetting.pk", null), payload.optJson("ModuleSetting.valJson"));
                break;
            case "Android.DayChange":
                // Clears only the stored day states; the in-memory dayStates map is left as it is.
                JsonStore.putJson("DAY_STATES", new Json());
                break;
            case "Master.SyncData.eventId":
                // Only when the sync touched the genericclient or gcversion collections is the
                // version config re-read, then broadcast and stored.
                Collection colls = payload.optStringList("Coll");
                if (colls.contains("genericclient")
                        || colls.contains("gcversion")) {
                    Json json = tag.ad.master.getGenericClientValue("VERSION_INFO", "CONFIG_NEW");
                    tag.eventBus.post(tag, "UPDATE_VERSION_CONFIG", json);
                    JsonStore.putJson("VERSION_CONFIG", json);
                }
                break;
            case "Android.ScheduleTask":
                // The configured hours become the cache expiry in seconds; for example, 12 hours
                // gives 43200 seconds.
                int updateConfigHours = tag.ad.master.getGenericClientValue("GENERAL_CONFIG", "GENERAL_CONFIG").getInt("updateFirebaseConfigHours");
                firebaseConfig.fetch(updateConfigHours * 3600L)
                        .addOnSuccessListener(new FirebaseFetchSuccessListener(this))
                        .addOnFailureListener(new FirebaseFetchFailureListener(this));
                break;
        }
    }

    /**
     * Subscribes to module-setting saves, loads every map from JsonStore, and for each one absent
     * from storage builds a default and stores it.
     */
    void loadFromStorage() {
        tag.eventBus.subscribe(this, "ModuleSetting.id");
        versionConfig = JsonStore.getJson("VERSION_CONFIG");
        userConfig = JsonStore.getJson("USER_CONFIG");
        globalSetting = JsonStore.getJson("GLOBAL_SETTING");
        this.dayStates = JsonStore.getJson("DAY_STATES");
        // A null stored value leaves clientPref null, which triggers the default branch below.
        applyClientPrefs(JsonStore.getJson("CLIENT_PREF"));

        if (versionConfig == null) {
            versionConfig = defaultVersionConfig();
            JsonStore.putJson("VERSION_CONFIG", versionConfig);
        }

        if (userConfig == null) {
            userConfig = defaultUserConfig();
            JsonStore.putJson("USER_CONFIG", userConfig);
        }

        if (clientPref == null) {
            applyClientPrefs(defaultClientPref());
            JsonStore.putJson("CLIENT_PREF", clientPref);
        }

        if (globalSetting == null) {
            globalSetting = defaultGlobalSetting();
            JsonStore.putJson("GLOBAL_SETTING", globalSetting);
        }

        if (dayStates == null) {
            this.dayStates = new Json();
            JsonStore.putJson("DAY_STATES", this.dayStates);
        }
    }

    private Json defaultVersionConfig() {
        String currentVersionFull = tag.android.appVersionName();
        Json config = new Json();

        // curVersion drops the last dot-separated part, so "2.5.13" becomes "2.5". The version
        // name needs at least one dot.
        config.put("curVersion", currentVersionFull.substring(0, currentVersionFull.lastIndexOf(".")));
        config.put("minVersion", tag.android.appVersionName());
        config.put("regVersion", tag.android.appVersionName());
        config.put("showTeaser", false);
        config.put("updateDialogDays", 7);

        return config;
    }

    private Json defaultGlobalSetting() {
        return new Json();
    }

    private Json defaultClientPref() {
        Json config = new Json();

        config.put("ClientPref.notifyCall", false);
        config.put("ClientPref.notifySms", false);
        config.put("ClientPref.notifyNayaMsg", true);
        config.put("ClientPref.notificationTheme", "default");
        config.put("ClientPref.notifyPersistent", "speed");

        return config;
    }

    /**
     * The success listener reads three of these keys back; AppSummary_Packages defaults to an
     * empty JSON array given as text.
     */
    private Json defaultFirebaseConfig() {
        Json config = new Json();

        config.put("Recharge_EnableUpi", false);
        config.put("DataMeter_AppLevelTrackingOn", true);
        config.put("AppSummary_SubmitStatsLevel", "NORMAL");
        config.put("AppSummary_Packages", "[]");

        return config;
    }

    private Json defaultInitState() {
        Json state = new Json();

        // "notDone" keeps isUnsupportedVersion returning false until device info is set up.
        state.put("deviceInfo", "notDone");
        state.put("privacyPolicyAccepted", false);
        state.put("introShown", false);

        state.put("language", AppLocale.ENGLISH.code);
        state.put("nayaLanguage", AppLocale.ENGLISH.code);

        state.put("deviceCodeTs", 0);
        state.put("buildId", Build.ID);
        state.put("deviceCode", tag.android.genDeviceCode());
        state.put("appVersion", tag.android.appVersionCode());

        return state;
    }

    private Json defaultUserConfig() {
        Json userConfig = new Json();
        userConfig.put("maxOfflineDays", 7);
        userConfig.put("sendClientLog", false);
        userConfig.put("submitSampleUssd", false);
        userConfig.put("submitSampleCommand", false);

        return userConfig;
    }

    /**
     * A null argument is ignored. The three booleans always reach updateClientPrefs, falling back
     * to false, false and true. A blank theme or priority leaves the current value unchanged.
     */
    private void applyClientPrefs(Json prefs) {
        if (prefs == null)
            return;

        if (clientPref == null)
            clientPref = new Json();

        String theme = prefs.optString("ClientPref.notificationTheme", null);
        String priority = prefs.optString("ClientPref.notifyPersistent", null);

        updateClientPrefs(theme,
                prefs.optBoolean("ClientPref.notifyCall", false),
                prefs.optBoolean("ClientPref.notifySms", false),
                prefs.optBoolean("ClientPref.notifyNayaMsg", true),
                priority);
    }

    /**
     * Every non-null or non-blank argument is written; |= keeps all the calls running and reports
     * whether any of them changed a value.
     */
    private boolean updateClientPrefs(String theme, Boolean notifyCall, Boolean notifySMS,
                                      Boolean notifyNayaMsg, String priority) {
        if (clientPref == null)
            clientPref = new Json();

        boolean isUpdated = false;
        if (notifyCall != null)
            isUpdated |= putClientPref("ClientPref.notifyCall", notifyCall);

        if (notifySMS != null)
            isUpdated |= putClientPref("ClientPref.notifySms", notifySMS);

        if (notifyNayaMsg != null)
            isUpdated |= putClientPref("ClientPref.notifyNayaMsg", notifyNayaMsg);

        if (tag.string.isNotBlank(priority))
            isUpdated |= putClientPref("ClientPref.notifyPersistent", priority);

        if (tag.string.isNotBlank(theme))
            isUpdated |= putClientPref("ClientPref.notificationTheme", theme);

        return isUpdated;
    }

    /**
     * Returns false, without storing, when an equal non-null value is already present.
     */
    private boolean putClientPref(String key, Object value) {
        Object keyValue = clientPref.opt(key);
        if (keyValue != null && keyValue.equals(value)) {
            return false;
        }

        clientPref.put(key, value);

        return true;
    }

}
