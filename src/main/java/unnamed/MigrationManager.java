/*
 * Brings stored app data up from one data version to another, one step at a time. migrateDB finds
 * the private migrateTo<N>(SQLiteDatabase, SharedPreferences) method by reflection for each N from
 * fromVersion+1 through toVersion. It runs each one against DbHelper's open database and the given
 * preferences, then records toVersion under DATA_VERSION_KEY. Most steps load JSON rows through
 * GenericJsonModel by type and key, edit their val, and save them with update, upsert or
 * hardDelete; others rewrite INIT_STATE_JSON or separate preference files. Steps run in ascending
 * order, so each one sees what earlier steps wrote.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Runs the migrateTo<N> methods, looked up by reflection, for every data version step
@SuppressWarnings({"WeakerAccess"})
public final class MigrationManager {

    // -------------------------------------------------------------- //

    private static final MuEnvironment logger = MuEnvironment.get("DataMigrationManager");
    // Created eagerly when the class loads; getInstance returns this one object.
    private static MigrationManager instance = new MigrationManager();

    public static MigrationManager getInstance() {
        return instance;
    }

    // -------------------------------------------------------------- //

    public void migrateDB(SharedPreferences pref, int fromVersion, int toVersion) {

        // Read straight from DbHelper's field, so DbHelper must already be open; otherwise null
        // reaches every step.
        SQLiteDatabase db = DbHelper.getInstance().database;

        // Example: fromVersion 27 and toVersion 30 run migrateTo28, migrateTo29 and migrateTo30 in
        // that order; equal versions run no step.
        for (int upgradeVersion = fromVersion + 1; upgradeVersion <= toVersion; upgradeVersion++) {

            String methodName = "migrateTo" + upgradeVersion;

            // The lookup passes both parameter types, so a step is found only if it declares
            // exactly (SQLiteDatabase, SharedPreferences).
            Method upgradeMethod = ReflectUtils.getMethod(getClass(), methodName, SQLiteDatabase.class, SharedPreferences.class);

            if (upgradeMethod != null) {
                logger.log.info("migrating DB Version to {}", upgradeVersion);

                ReflectUtils.executeDontReport(upgradeMethod, this, db, pref);

            } else {
                // A missing step is logged and the loop goes on, so later steps still run.
                logger.log.warn("method:{} missing to upgrade", methodName);
                // dont break; continue to other methods
            }

        }

        SharedPreferences.Editor editor = pref.edit();
        // Stored after the loop even when steps were missing; apply updates memory at once and
        // writes to disk in the background.
        editor.putInt("DATA_VERSION_KEY", toVersion);
        editor.apply();
    }

    // ------------------------------------------------------------------- //

    private void migrateTo38(SQLiteDatabase db, SharedPreferences pref) {
        // removing usage..and db unnecessary entry
        GenericJsonModel uiModel = GenericJsonModel.find("JsonStore", "UI");
        // Nothing changes when no JsonStore row keyed UI exists.
        if(uiModel != null) {
            uiModel.val.remove("liveBillPref");
            uiModel.update();
        }

    }

    private void migrateTo37(SQLiteDatabase db, SharedPreferences pref) {
        // removing usage..and db unnecessary entry
        GenericJsonModel uiModel = GenericJsonModel.find("JsonStore", "UI");
        if(uiModel != null) {
            uiModel.val.remove("liveBillPref");
            uiModel.update();
        }

    }


    // Last link of a chain on ClientPref.notifyPersistent: a value of true before migrateTo30
    // becomes balance there, on in migrateTo34, and speed here, while off passes through
    // unchanged.
    private void migrateTo36(SQLiteDatabase db, SharedPreferences prefs) {
        // mapping old "on" notifyPersistent pref to "speed"
        GenericJsonModel settingModel = GenericJsonModel.find("JsonStore", "CLIENT_PREF");
        if(settingModel != null) {
            // With null as the default, a missing key never equals on, so the row is left
            // unwritten.
            String oldNotifyPref = settingModel.val.optString("ClientPref.notifyPersistent", null);
            if(logger.string.equals(oldNotifyPref, "on")) {
                settingModel.val.put("ClientPref.notifyPersistent", "speed");
                settingModel.update();
            }
        }

    }

    private void migrateTo35(SQLiteDatabase db, SharedPreferences prefs) {
        // migrating wifi data
        GenericJsonModel settingModel = GenericJsonModel.find("JsonStore", "SUMMARY_ENTITY_MANAGER");
        if(settingModel != null) {
            // Overwrites any existing wifiData with a new empty Json.
            settingModel.val.put("wifiData", new Json());
            settingModel.update();
        }
    }

    private void migrateTo34(SQLiteDatabase db, SharedPreferences prefs) {
        // migrating notify persistent enum

        GenericJsonModel settingModel = GenericJsonModel.find("JsonStore", "CLIENT_PREF");
        if(settingModel != null) {
            String oldNotifyPref = settingModel.val.optString("ClientPref.notifyPersistent", null);
            // Collapses the string values to two: balance or speed become on, and anything else,
            // including a missing key, becomes off. The row is saved whenever it exists.
            if(logger.string.equals(oldNotifyPref, "balance")
                    || logger.string.equals(oldNotifyPref, "speed"))
                settingModel.val.put("ClientPref.notifyPersistent", "on");
            else
                settingModel.val.put("ClientPref.notifyPersistent", "off");

            settingModel.update();
        }
    }

    private void migrateTo33(SQLiteDatabase db, SharedPreferences prefs) {

        // set new call setting on disable
        GenericJsonModel notifierPrefModel = GenericJsonModel.find("JsonStore", "CLIENT_PREF");
        if(notifierPrefModel != null) {
            // Both switches are turned off unconditionally, replacing whatever values were stored.
            notifierPrefModel.val.put("ClientPref.notifyCall", false);
            notifierPrefModel.val.put("ClientPref.notifySms", false);
            notifierPrefModel.update();
        }
    }

    private void migrateTo32(SQLiteDatabase db, SharedPreferences prefs) {
        // COPY "language" key in json to new key >> "nayaLanguage"
        String initStateJsonStr = prefs.getString("INIT_STATE_JSON", "");
        // INIT_STATE_JSON defaults to an empty string, so a missing or blank value skips the step
        // instead of parsing nothing.
        if(logger.string.isNotBlank(initStateJsonStr)) {
            // The old language key is kept; if it is absent, nayaLanguage is stored as an empty
            // string.
            Json initStateJson = new Json(initStateJsonStr);
            // copying old language key to new key nayaLanguage
            initStateJson.put("nayaLanguage", initStateJson.optString("language", ""));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("INIT_STATE_JSON", initStateJson.toString());
            editor.apply();
        }
    }

    // Two independent parts: the RECHARGE_MONITOR flag, skipped when that row is missing, and the
    // accounts of RJ SIM rows.
    private void migrateTo31(SQLiteDatabase db, SharedPreferences prefs) {
        // reset haveReadOldSamples so that old samples get parsed again
        GenericJsonModel rechargeMonitorModel = GenericJsonModel.find("JsonStore", "RECHARGE_MONITOR");
        if(rechargeMonitorModel != null) {
            // Puts back, as false, the flag that migrateTo28 removed.
            rechargeMonitorModel.val.put("haveReadOldSamples", false);
            rechargeMonitorModel.update();
        }

        // update all RJ type simModels i.e. set empty accounts list
        List<GenericJsonModel> simModels = GenericJsonModel.all("SimModel");
        for (GenericJsonModel simModel : simModels) {

            // Only rows whose operator is RJ go on, and each of them gets its accounts list
            // replaced by an empty one.
            if(logger.string.notEquals(simModel.val.optString("operator", null), "RJ"))
                continue;

            simModel.val.put("accounts", Collections.emptyList());
            simModel.update("val");
        }
    }

    private void migrateTo30(SQLiteDatabase db, SharedPreferences prefs) {
        // migrating boolean notifyPersistent pref: true -> balance, else off
        // a non boolean value is treated as false
        GenericJsonModel clientPrefModel = GenericJsonModel.find("JsonStore", "CLIENT_PREF");
        // After this write the value is always a string, which is what migrateTo34 and migrateTo36
        // compare against.
        if(clientPrefModel != null) {
            boolean oldNotifyPref = clientPrefModel.val.optBoolean("ClientPref.notifyPersistent", false);
            if((oldNotifyPref))
                clientPrefModel.val.put("ClientPref.notifyPersistent", "balance");
            else
                clientPrefModel.val.put("ClientPref.notifyPersistent", "off");
            clientPrefModel.update();
        }

        // mark introduction as shown in init state json
        String initStateJsonStr = prefs.getString("INIT_STATE_JSON", "");
        if(logger.string.isNotBlank(initStateJsonStr)) {
            Json initStateJson = new Json(initStateJsonStr);
            logger.log.trace("InitState {}", initStateJson);

            // Other keys of the stored JSON are kept; only introShown is added or overwritten.
            initStateJson.put("introShown", true);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("INIT_STATE_JSON", initStateJson.toString());
            editor.apply();

            logger.log.trace("Migration for Introduction Shown set true..");
        }
    }


    private void migrateTo29(SQLiteDatabase db, SharedPreferences prefs) {
        // remove 'decorated' key from json and
        // convert virtual(Estimated) account to actual(Parsed) account with 0 balance

        List<GenericJsonModel> simModels = GenericJsonModel.all("SimModel");
        for (GenericJsonModel simModel : simModels) {
            if(logger.string.notEquals(simModel.val.optString("operator", null), "RJ"))
                continue;

            JsonArray accounts = simModel.val.optNewJsonArray("accounts");
            simModel.val.getString("serial");
            logger.date.getTime();

            for (int i = 0; i < accounts.size(); i++) {
                // Each account is stored as a JSON string, so it is parsed, edited and serialised
                // back into the same index.
                Json account = new Json((String) accounts.get(i));

                // Example: with accounts [DATA, MAIN, MAIN], only index 1 is rewritten, getting
                // parsedBalance 0.0 and losing estimatedBalance and decorated; a list with no MAIN
                // leaves the row unsaved.
                if(logger.string.equals(account.optString("accountType", null), "MAIN") ) {
                    account.put("parsedBalance", 0d); // in double
                    account.remove("estimatedBalance");
                    account.remove("decorated");

                    accounts.set(i, account.toString());

                    simModel.update("val");
                    break; // only the first main account is updated
                }
            }

        }

    }


    // Four parts in order: drop haveReadOldSamples, strip recharges from SIM rows, possibly mark
    // learning complete, then rebuild RJ accounts; the early return below skips only that last
    // part.
    private void migrateTo28(SQLiteDatabase db, SharedPreferences prefs) {
        // removing haveReadOldSamples flag
        GenericJsonModel rechargeMonitorModel = GenericJsonModel.find("JsonStore", "RECHARGE_MONITOR");
        if(rechargeMonitorModel != null) {
            rechargeMonitorModel.val.remove("haveReadOldSamples");
            rechargeMonitorModel.update();
        }

        // remove recharges from all SimModels
        List<GenericJsonModel> simModels = GenericJsonModel.all("SimModel");
        for (GenericJsonModel simModel : simModels) {
            // Only rows that hold recharges are saved.
            if(simModel.val.has("recharges")) {
                simModel.val.remove("recharges");
                simModel.update();
            }
        }

        GenericJsonModel jsonStoreModel = GenericJsonModel.find("JsonStore", "GLOBAL_SETTING");
        if(jsonStoreModel != null && jsonStoreModel.val != null) {
            Json globalSettings = jsonStoreModel.val;
            boolean firstPatchTrue = globalSettings.optBoolean("firstParsed", false);
            long installTime = logger.android.getAppInstallTime();
            // Worked case for the check below: a day difference of 1 leaves rmdLearningComplete
            // unset and 2 sets it; with firstParsed false it is never set.
            logger.log.trace("Migration for Learning {} {}", firstPatchTrue, logger.date.getDayDiff(logger.date.getTime(), installTime));
            // if firstParsed is true and install time more than 1 day set rmdLearningComplete True
            if(firstPatchTrue && logger.date.getDayDiff(logger.date.getTime(), installTime) > 1) {
                globalSettings.put("rmdLearningComplete", true);
                // globalSettings is the row's own val object, so the put above is what upsert
                // saves.
                jsonStoreModel.upsert();
            }

        }

        // EXIT if currentTime more than preview expiry time
        if(logger.date.getTime() >= 1490984999000L)
            return;


        // update all RJ type simModels i.e. convert virtual account to real account
        List<GenericJsonModel> allSimModels = GenericJsonModel.all("SimModel");
        // Reached only while the current time is below the cutoff checked above, the same value
        // written as expiry on the data, voice and SMS accounts.
        for (GenericJsonModel simModel : allSimModels) {
            if(logger.string.notEquals(simModel.val.optString("operator", null), "RJ"))
                continue;

            // A new four-entry array replaces whatever accounts the row held.
            JsonArray account = new JsonArray();

            String serialNum = simModel.val.getString("serial");
            // One timestamp serves createTs, refreshTs and lastParseTs on all four accounts, so
            // they agree.
            long nowTs = logger.date.getTime();

            // add main account
            Json mainAccountJson = new Json();
            mainAccountJson.put("simSerial", serialNum);
            mainAccountJson.put("accountType", "MAIN");
            // Only MAIN gets parsedBalance; DATA and SMS carry estimatedBalance with valueType
            // ESTIMATED, and VOICE has no balance key.
            mainAccountJson.put("parsedBalance", 0d); // in double
            mainAccountJson.put("createTs", nowTs);
            mainAccountJson.put("refreshTs", nowTs);
            mainAccountJson.put("lastParseTs", nowTs);
            mainAccountJson.put("source", "CUSTOM");
            mainAccountJson.put("valueType", "PARSED");
            mainAccountJson.put("subtypes", Collections.EMPTY_LIST);
            mainAccountJson.put("rechargeValue", 0);

            // add data account
            Json dataAccountJson = new Json();
            dataAccountJson.put("simSerial", serialNum);
            dataAccountJson.put("accountType", "DATA");
            dataAccountJson.put("estimatedBalance", 0d); // in double
            dataAccountJson.put("expiry", 1490984999000L);
            dataAccountJson.put("createTs", nowTs);
            dataAccountJson.put("refreshTs", nowTs);
            dataAccountJson.put("lastParseTs", nowTs);
            dataAccountJson.put("source", "CUSTOM");
            dataAccountJson.put("valueType", "ESTIMATED");
            dataAccountJson.put("subtypes", Arrays.asList("unlimited", "4G"));
            dataAccountJson.put("rechargeValue", 0);

            // add voice account
            Json voiceAccountJson = new Json();
            voiceAccountJson.put("simSerial", serialNum);
            voiceAccountJson.put("accountType", "VOICE");
            voiceAccountJson.put("expiry", 1490984999000L);
            voiceAccountJson.put("createTs", nowTs);
            voiceAccountJson.put("refreshTs", nowTs);
            voiceAccountJson.put("lastParseTs", nowTs);
            voiceAccountJson.put("source", "CUSTOM");
            voiceAccountJson.put("valueType", "PARSED");
            voiceAccountJson.put("subtypes", Collections.singletonList("unlimited"));
            voiceAccountJson.put("rechargeValue", 0);

            // add sms account
            Json poolSmsAccountJson = new Json();
            poolSmsAccountJson.put("simSerial", serialNum);
            poolSmsAccountJson.put("accountType", "SMS");
            poolSmsAccountJson.put("estimatedBalance", 0d); // in double
            poolSmsAccountJson.put("expiry", 1490984999000L);
            poolSmsAccountJson.put("createTs", nowTs);
            poolSmsAccountJson.put("refreshTs", nowTs);
            poolSmsAccountJson.put("lastParseTs", nowTs);
            poolSmsAccountJson.put("source", "CUSTOM");
            poolSmsAccountJson.put("valueType", "ESTIMATED");
            poolSmsAccountJson.put("subtypes", Collections.singletonList("unlimited"));
            poolSmsAccountJson.put("rechargeValue", 0);

            // add to array as strings
            account.add(mainAccountJson.toString());
            account.add(dataAccountJson.toString());
            account.add(voiceAccountJson.toString());
            account.add(poolSmsAccountJson.toString());

            // Accounts go in as strings, the form that migrateTo26 and migrateTo29 parse back.
            simModel.val.put("accounts", account); // using simModel to modify accounts
            simModel.update("val");
        }

    }


    private void migrateTo27(SQLiteDatabase db, SharedPreferences prefs) {
        // clearing live buckets
        Context ctx = logger.app.getContext();
        // Uses its own data_prefs file, not the prefs argument; on Android, putString with null
        // removes the key.
        SharedPreferences pref = ctx.getSharedPreferences("data_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LIVE_COMMITTED_BUCKETS", null);
        editor.apply();
    }

    private void migrateTo26(SQLiteDatabase db, SharedPreferences prefs) {

        // IF EXISTS keeps this from failing when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS DELTA");

        // creating new DayRecord and LifeCycle data DB
        TableSchema lifeCycleSchema = DbHelper.getInstance().getSchemaByTableName("LifeCycleData");
        TableSchema dayRecordSchema = DbHelper.getInstance().getSchemaByTableName("DayRecord");

        // Schemas missing from DbHelper's list are skipped; getSchemaByTableName upper-cases the
        // names before matching.
        if(lifeCycleSchema != null)
            lifeCycleSchema.createTable(db);
        if(dayRecordSchema != null)
            dayRecordSchema.createTable(db);

        // deleting data_meter
        GenericJsonModel dataMeterModel = GenericJsonModel.find("JsonStore", "DATA_METER");
        if(dataMeterModel != null)
            dataMeterModel.hardDelete();

        // removing data accounts from all SimModels
        List<GenericJsonModel> simModels = GenericJsonModel.all("SimModel");
        for (GenericJsonModel simModel : simModels) {
            JsonArray oldAcc = simModel.val.optNewJsonArray("accounts");
            boolean wasDataAccountRemoved = false;

            // An explicit Iterator is used so matching entries can be removed during the walk.
            for (Iterator iterator = oldAcc.iterator(); iterator.hasNext();) {
                Json accountJson = logger.string.toJson((String)iterator.next());
                if(AccountType.getType(accountJson.getString("accountType")) == AccountType.DATA) {
                    iterator.remove();
                    wasDataAccountRemoved = true;
                }
            }

            // The row is saved only when at least one DATA account was dropped.
            if(wasDataAccountRemoved)
                simModel.update("val");
        }

    }

    private void migrateTo25(SQLiteDatabase db, SharedPreferences prefs) {

        // extracting symKey and refreshTimer from BeamSync and storing in SHARED_PREF_BEAM
        GenericJsonModel beamJsonModel = GenericJsonModel.find("JsonStore", "BEAM_SYNC");
        // Copies symKey (default null) and sessionRefreshTime (default 0) into SHARED_PREF_BEAM
        // before the source row is deleted, so both values survive in prefs.
        if(beamJsonModel != null && beamJsonModel.val != null) {
            String symKey = beamJsonModel.val.optString("symKey", null);
            long sessionRefreshTimer = beamJsonModel.val.optLong("sessionRefreshTime", 0);
            logger.log.info("migrateTo25 sessionRefreshTime:{}", sessionRefreshTimer);

            Context ctx = logger.app.getContext();
            SharedPreferences beamPrefs = ctx.getSharedPreferences("SHARED_PREF_BEAM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = beamPrefs.edit();
            editor.putLong("sessionRefreshTime", sessionRefreshTimer);
            editor.putString("symKey", symKey);
            editor.apply();

            // at the end of migration deleting beamSync from DB...
            beamJsonModel.hardDelete();
        }

    }

    private void migrateTo24(SQLiteDatabase db, SharedPreferences prefs) {

        // migrating all constants from globalSetting DB model to initStateJson

        GenericJsonModel globalSettingModel = GenericJsonModel.find("JsonStore", "GLOBAL_SETTING");
        GenericJsonModel clientPrefModel = GenericJsonModel.find("JsonStore", "CLIENT_PREF");
        // Runs only when GLOBAL_SETTING exists; CLIENT_PREF is optional and read only for the
        // language.
        if(globalSettingModel != null && globalSettingModel.val != null) {

            Context ctx = logger.app.getContext();
            // The previous INIT_STATE_JSON is read from init_state_pref, while the result is
            // written to the prefs passed to migrateDB.
            SharedPreferences pref = ctx.getSharedPreferences("init_state_pref", Context.MODE_PRIVATE);

            String oldInitStateJsonStr = pref.getString("INIT_STATE_JSON", "");//avoid NULL
            logger.log.debug("migrateTo24 old initStateJson:{}", oldInitStateJsonStr);

            Json globalSetting = globalSettingModel.val;
            Json initStateJson;

            if(logger.string.isNotBlank(oldInitStateJsonStr))
                initStateJson = new Json(oldInitStateJsonStr);
            else
                initStateJson = new Json();

            boolean privacyPolicyAccepted = globalSetting.optBoolean("privacyPolicyAccepted", false);
            long deviceCodeTs = globalSetting.optLong("deviceCodeTs", 0);
            String deviceCode = globalSetting.optString("deviceCode", null);
            // Falls back to the running device's Build.ID when no deviceBuildId was stored.
            String deviceBuildId = globalSetting.optString("deviceBuildId", Build.ID); // build id from global setting
            String loginHandle = globalSetting.optString("loginHandle", null);

            // An existing language is kept; otherwise ClientPref.language is used, or the English
            // code when CLIENT_PREF or that key is absent.
            if(!initStateJson.has("language")) {
                String oldLanguage = (clientPrefModel != null && clientPrefModel.val != null)? clientPrefModel.val.optString("ClientPref.language", AppLocale.ENGLISH.code) : AppLocale.ENGLISH.code;
                initStateJson.put("language", oldLanguage);
            }

            // These keys are overwritten even if initStateJson already held them.
            initStateJson.put("deviceInfo", "notDone");
            initStateJson.put("privacyPolicyAccepted", privacyPolicyAccepted);
            initStateJson.put("buildId", deviceBuildId);
            initStateJson.put("oldLoginHandle", loginHandle);
            initStateJson.put("appVersion", logger.android.appVersionCode());

            // Three cases: a stored code equal to the freshly generated one is copied with its
            // timestamp; a different non-blank code is replaced by a new one with timestamp 0 and
            // the DOORSANCHAR row is deleted; a blank or missing code writes neither key.
            if(logger.string.equals(deviceCode, logger.android.genDeviceCode())) {
                initStateJson.put("deviceCodeTs", deviceCodeTs);
                initStateJson.put("deviceCode", deviceCode);
            } else if(logger.string.isNotBlank(deviceCode)) {
                /* if deviceCode not nullBlank and not matching with generated deviceCode i.e SimSerial Are Different */
                /* delete all old DOORSANCHAR model rows >> i.e. JsonStore DB ENTRIES || as new device */
                initStateJson.put("deviceCodeTs", 0);
                initStateJson.put("deviceCode", logger.android.genDeviceCode());
                JsonStore.hardDelete("JsonStore", "DOORSANCHAR");
            }

            logger.log.debug("writing initJson:{}", initStateJson);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("INIT_STATE_JSON", initStateJson.toString());
            editor.apply();
        }

    }

}
