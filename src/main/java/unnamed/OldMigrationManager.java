/*
 * Upgrades the app's stored data from one data version to another, one numbered step at a time.
 * migrate counts from oldVersion + 1 to newVersion and finds a method named migrateTo plus that
 * number by reflection. Numbers with no such method, such as 15 to 17 and 20, are skipped. Each
 * step initialises EncryptionKeyModel before reading GenericJsonModel records. It then reshapes
 * their JSON and writes it back through JsonStore, model updates, SharedPreferences or bulk
 * deletes. Steps share only the static env and the stored data, so each sees what earlier steps
 * wrote.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import unnamed.TableSchema.Operator;

final class OldMigrationManager {

  /**
   * Moves sync settings from the MASTER record into master_prefs: syncHash without mnc, syncSeg
   * extended with SIM operators and circles, and the accompanying master names. It then registers
   * those names in categoryMap, deletes category mnc and sets isAdbnNotiShown.
   */
  private void migrateTo24(SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel master = GenericJsonModel.find("JsonStore", "MASTER");
    final Json masterVal = master != null ? master.val : new Json();
    final GenericJsonModel parserModel = GenericJsonModel.find("bmparser", "BM_PARSER");
    final JsonArray accompanyingMasters =
        parserModel != null && parserModel.val != null
            ? parserModel.val.optStringList("accompanyingMasters")
            : null;
    // Without a parser record or list this set is empty. An empty set is then stored, and the
    // registration loop below does nothing.
    final Set<String> accMasters =
        accompanyingMasters != null ? new HashSet<>(accompanyingMasters) : new HashSet<>();
    final Json syncHashJson = masterVal.optJson("syncHash");
    Json syncSegJson = masterVal.optJson("syncSeg");
    if (syncHashJson != null && syncHashJson.has("mnc")) {
      syncHashJson.remove("mnc");
    }
    final SharedPreferences masterPrefs =
        env.app.getContext().getSharedPreferences("master_prefs", Context.MODE_PRIVATE);
    final SharedPreferences.Editor e = masterPrefs.edit();
    // A new syncSeg starts with APP_ID [BI] and VER [version name]. An existing one keeps its
    // entries and only gains missing SIM entries.
    if (syncSegJson == null) {
      syncSegJson = new Json();
      addUniqueArrayItem(syncSegJson, "APP_ID", "BI");
      addUniqueArrayItem(syncSegJson, "VER", env.android.appVersionName());
    }
    // A SIM with operator A and circle B adds [A, B] to OPCR, [A] to OP and [B] to CR, each only
    // if not already there. A SIM with either value blank adds nothing.
    for (final GenericJsonModel sim : (Iterable<GenericJsonModel>) GenericJsonModel.all("SimModel")) {
      final String operator = sim.val.optString("operator", "");
      final String circle = sim.val.optString("circle", "");
      if (env.string.isBlank(operator) || env.string.isBlank(circle)) {
        continue;
      }
      addUniqueArrayItem(syncSegJson, "OPCR", operator, circle);
      addUniqueArrayItem(syncSegJson, "OP", operator);
      addUniqueArrayItem(syncSegJson, "CR", circle);
    }
    env.log.debug("writing values accMasters:{} syncSeg:{}, syncHash:{}",
        env.collection.toString(accompanyingMasters), syncSegJson, syncHashJson);
    // With no syncHash this passes null, which SharedPreferences treats as removing the key.
    e.putString("syncHash",
        syncHashJson != null ? syncHashJson.toString() : null);
    e.putString("syncSeg", syncSegJson.toString());
    e.putStringSet("accompanyingMasters", accMasters);
    e.apply();
    for (String accMaster : accMasters) {
      // Maps each accompanying master category to the class that env.ad.master supplies, so later
      // lookups by these categories use it.
      UModel.categoryMap.put(accMaster, env.ad.master.getClassForAccompanyingMaster());
    }
    final TableSchema gjSchema = UModel.getSchema();
    // Deletes every UModel row of category mnc, matching the mnc entry dropped from syncHash
    // above.
    gjSchema.bulkDelete(gjSchema.getSelCrit("category", Operator.EQ, "mnc"));
    final GenericJsonModel awareness = GenericJsonModel.find("JsonStore", "AWARENESS_MANAGER");
    final Json val = awareness != null ? awareness.val : new Json();
    val.put("isAdbnNotiShown", true);
    JsonStore.putJson("AWARENESS_MANAGER", val);
  }

  /**
   * Adds the items as one nested JsonArray entry to the array from optNewJsonArray. Returns false
   * when any item is blank or array.contains finds an equal entry, else the result of add. Calling
   * with A and B twice adds [A, B] once.
   */
  private boolean addUniqueArrayItem(Json json, String arrayName, String... items) {
    if (env.string.isAnyBlank(items)) return false;
    final JsonArray newItem = new JsonArray(items);
    final JsonArray array = json.optNewJsonArray(arrayName);
    return array.contains(newItem) ? false : array.add(newItem);
  }

  private void migrateTo23(SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    for (final GenericJsonModel jsonModel : (Iterable<GenericJsonModel>) GenericJsonModel.all("SimModel")) {
      // recharges holds JSON strings. The operatorplan key joins operator and circle with a bar,
      // so operator X and circle Y look up X|Y.
      final JsonArray recharges = jsonModel.val.optNewJsonArray("recharges");
      final GenericJsonModel opCircle = GenericJsonModel.find("operatorplan",
          jsonModel.val.optString("operator", "") + "|"
              + jsonModel.val.optString("circle", ""));
      if (opCircle != null && opCircle.val != null) {
        boolean fixed = false;
        for (int i = 0; i < recharges.size(); i++) {
          final Json recharge = env.string.toJson(recharges.get(i));
          final Json row =
              recharge.optJson("planJson");
          if (row == null) continue;
          final Json pk = row.optJson("_id");
          if (pk == null) continue;
          // A recharge whose _id text already names a plan in the record is left as it is.
          if (opCircle.val.has(pk.toString())) continue;
          // Retries the lookup with mode set to _. Only when that key exists is the recharge
          // serialized back into its slot.
          pk.put("mode", "_");
          if (opCircle.val.has(pk.toString())) {
            recharges.set(i, recharge.toString());
            fixed = true;
          }
        }
        // The SIM record is written once, and only when at least one recharge changed.
        if (fixed) {
          jsonModel.update("val");
        }
      }
    }
  }

  /**
   * Splits the AlertCenter record into ALERT_CENTER, mapping each state's title to {clientSetting:
   * active}, and AWARENESS_MANAGER, which holds only aanShownForAccounts. A state without active
   * gives true.
   */
  private void migrateTo22(SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel alertCenterModel =
        GenericJsonModel.find("AlertCenter", "AlertCenter");
    if (alertCenterModel != null && alertCenterModel.val != null) {
      final Json alertJson = new Json();
      final Json ac = alertCenterModel.val;
      final JsonArray states = ac.optNewJsonArray("states");
      for (final String state : (Iterable<String>) states) {
        final Json json = env.string.toJson(state);
        boolean active = json.optBoolean("active", true);
        String title = json.getString("title");
        Json clientSetting = new Json();
        clientSetting.put("clientSetting", active);
        alertJson.put(title, clientSetting);
      }
      JsonStore.putJson("ALERT_CENTER", alertJson);
      JsonArray aan = ac.optNewJsonArray("aanShownForAccounts");
      Json awarenessJson = new Json();
      awarenessJson.put("aanShownForAccounts", aan);
      JsonStore.putJson("AWARENESS_MANAGER", awarenessJson);
    }
  }

  /**
   * Copies syncinfo into MASTER and re-saves clientapp under ClientAppManager. It then deletes
   * every row whose category is in the listed legacy set, using one IN query.
   */
  private void migrateTo21(final SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel si = GenericJsonModel.find("syncinfo", "key");
    if (si != null && si.val != null) {
      final Json masterInfo = si.val;
      if (masterInfo.has("sync_seg")) {
        // sync_seg holds JSON text. It is parsed into a Json object under syncSeg, while sync_seg
        // itself stays.
        masterInfo.put("syncSeg", env.string.toJson(masterInfo.getString("sync_seg")));
      }
      JsonStore.putJson("MASTER", masterInfo);
    }
    final GenericJsonModel ca = GenericJsonModel.find("clientapp", "clientapp");
    if (ca != null && ca.val != null) {
      // Points ClientAppManager at UModelJson only for this save, then puts back whatever was
      // mapped before.
      Class prevClass = (Class) UModel.categoryMap.get("ClientAppManager");
      UModel.categoryMap.put("ClientAppManager", UModelJson.class);
      new UModelJson("ClientAppManager", "PK", ca.val, 1).save();
      UModel.categoryMap.put("ClientAppManager", prevClass);
    }
    final List<String> deleteCategories = Arrays.asList("bmparser", "operator", "circle", "dircategory", "direntry",
        "country", "indiastate", "mnc", "numberseries", "std", "clientappattr", "uidpack",
        "clientstring", "experiment", "operatorplan", "planheader", "gccircle", "gccode",
        "gcoperator", "gcoperatorcircle", "gcversion", "genericclient", "operatorcircle");
    final TableSchema gjSchema = UModel.getSchema();
    gjSchema.bulkDelete(gjSchema.getSelCrit("category", Operator.IN, deleteCategories));
  }

  /**
   * Gives GLOBAL_SETTING a deviceCode with deviceCodeTs 0 when it lacks one. It then reactivates
   * alerts by group: if any alert in a group is active, its inactive alerts are turned on. For
   * example, active DATA_FINISHED turns on an inactive DATA_GETTING_OVER.
   */
  private void migrateTo19(final SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel master = GenericJsonModel.find("JsonStore", "GLOBAL_SETTING");
    final Json globalJson = master != null ? master.val : new Json();
    if (!globalJson.has("deviceCode")) {
      globalJson.put("deviceCodeTs", 0);
      globalJson.put("deviceCode", env.android.genDeviceCode());
      JsonStore.putJson("GLOBAL_SETTING", globalJson);
    }
    final List<String> dataAlerts = Arrays.asList("DATA_GETTING_OVER", "DATA_FINISHED");
    final List<String> expiryAlerts = Arrays.asList("DATA_EXPIRY", "PACK_EXPIRY", "RATE_EXPIRY");
    final List<String> bdAlerts = Arrays.asList("DATA_BACKGROUND_APP_WEEK", "DATA_BACKGROUND_APP_NEW");
    final GenericJsonModel alertCenter = GenericJsonModel.find("AlertCenter", "AlertCenter");
    if (alertCenter == null || alertCenter.val == null) {
      return;
    }
    final JsonArray states = alertCenter.val.optNewJsonArray("states");
    boolean isBgAppSet = false;
    boolean isBhAppSet = false;
    boolean isDataAlertSet = false;
    // The first pass reads only active states. isBhAppSet marks the data group, isDataAlertSet the
    // expiry group and isBgAppSet the background group.
    for (final String state : (Iterable<String>) states) {
      final Json json = env.string.toJson(state);
      if (!json.optBoolean("active", true)) continue;
      isBhAppSet |= dataAlerts.contains(json.getString("title"));
      isDataAlertSet |= expiryAlerts.contains(json.getString("title"));
      isBgAppSet |= bdAlerts.contains(json.getString("title"));
    }
    // No group has an active member, so nothing would change and the record is not saved.
    if (!isBgAppSet && !isBhAppSet && !isDataAlertSet) {
      return;
    }

    // The second pass touches only inactive states. It uses an index so states.set can replace the
    // string in place.
    for (int i = 0; i < states.size(); i++) {
      Json json = env.string.toJson(states.get(i));
      if (json.optBoolean("active", true)) continue;
      final String title = json.getString("title");
      if ((isBhAppSet && dataAlerts.contains(title)) ||
          (isBgAppSet && bdAlerts.contains(title)) ||
          (isDataAlertSet && expiryAlerts.contains(title))) {
        json.put("active", true);
        states.set(i, json.toString());
      }
    }
    alertCenter.upsert();
  }

  /**
   * Resets haveReadOldSamples to false, then drops every RATE account from each SIM.
   * deviceCodeUpdated only records that something was removed, and the SIM is written only then.
   */
  private void migrateTo18(final SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel master =
        GenericJsonModel.find("JsonStore", "RECHARGE_MONITOR");
    final Json recharge = master != null ? master.val : new Json();
    recharge.put("haveReadOldSamples", false);
    JsonStore.putJson("RECHARGE_MONITOR", recharge);
    for (final GenericJsonModel jsonModel : (Iterable<GenericJsonModel>) GenericJsonModel.all("SimModel")) {
      final JsonArray accounts = jsonModel.val.optNewJsonArray("accounts");
      boolean deviceCodeUpdated = false;
      // An explicit iterator lets itr.remove drop entries during the walk.
      for (final Iterator<String> itr = accounts.iterator(); itr.hasNext(); ) {
        final Json json = env.string.toJson(itr.next());
        final AccountType type = AccountType.getType(json.getString("accountType"));
        if (type == AccountType.RATE) {
          itr.remove();
          deviceCodeUpdated = true;
        }
      }
      if (deviceCodeUpdated) {
        jsonModel.update("val");
      }
    }
  }

  /**
   * Marks the privacy policy accepted and copies registerDone into adInitFinished. It copies
   * appInitDone and registerDone into a new APP record and backdates lastShownTs in UI.
   */
  private void migrateTo14(final SQLiteDatabase db) {
    EncryptionKeyModel.getInstance().init();
    final GenericJsonModel master = GenericJsonModel.find("JsonStore", "GLOBAL_SETTING");
    final Json globalJson = master != null ? master.val : new Json();
    globalJson.put("privacyPolicyAccepted", true);
    globalJson.put("adInitFinished", globalJson.optBoolean("registerDone", false));
    JsonStore.putJson("GLOBAL_SETTING", globalJson);

    final Json appJson = new Json();
    appJson.put("appInitDone", globalJson.optBoolean("appInitDone", false));
    appJson.put("registerDone", globalJson.optBoolean("registerDone", false));
    JsonStore.putJson("APP", appJson);
    final GenericJsonModel ui = GenericJsonModel.find("JsonStore", "UI");
    final Json uiJson = ui != null ? ui.val : new Json();
    // Takes the calendar's time back one day and forward five minutes, so 10:00 becomes 10:05 on
    // the day before.
    final Calendar cal = env.date.getCalendarInstance();
    cal.add(Calendar.DAY_OF_MONTH, -1);
    cal.add(Calendar.MINUTE, 5);
    uiJson.put("lastShownTs", cal.getTimeInMillis());
    JsonStore.putJson("UI", uiJson);
  }

  /**
   * Rebuilds the database in a new layout. It reads the old preferences and flags from State,
   * UState and RateUsManager, and converts the old Sim records in memory. It then drops and
   * recreates the four tables and writes the values back as SimModel, GLOBAL_SETTING, UI,
   * CLIENT_PREF and init_state_pref. All reads must happen before the drop.
   */
  private void migrateTo13(final SQLiteDatabase db) {
    final android.content.SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(env.app.getContext());
    // Read before the clear below; absent keys give false and en.
    final boolean notifyCall = prefs.getBoolean("pref_key_notify_call", false);
    final boolean notifySms = prefs.getBoolean("pref_key_notify_sms", false);
    final boolean notifyPersistent = prefs.getBoolean("pref_key_notify_persistent", false);
    final String notifyLang = prefs.getString("pref_key_lang_select", "en");
    env.log.debug("Old values are callNoti:{} smsNoti:{} perNoti:{} oldLang:{}", notifyCall,
        notifySms, notifyPersistent, notifyLang);
    prefs.edit().clear().apply();
    // x'0a' is the newline byte. Stripping it from KEY and CATEGORY lets rows that held one match
    // the plain names passed to the finds below.
    db.execSQL("UPDATE UMODEL SET KEY = REPLACE(KEY, x'0a', ''), "
        + "CATEGORY = REPLACE(CATEGORY, x'0a', '')");
    final EncryptionKeyModel model = EncryptionKeyModel.getInstance();
    model.init();
    final GenericJsonModel ussdFirstReceivedModel = GenericJsonModel.find("State", "PK");
    boolean firstParsed = false;
    boolean ussdEventEverReceived = false;
    if (ussdFirstReceivedModel != null) {
      final Json json = ussdFirstReceivedModel.val;
      firstParsed = json != null && json.optBoolean("firstParsed", false);
      ussdEventEverReceived =
          json != null && json.optBoolean("ussdEventEverReceived", false);
    }
    String loginHandle = null;
    final GenericJsonModel uStateModel = GenericJsonModel.find("UState", "PK");
    if (uStateModel != null) {
      final Json json = uStateModel.val;
      if (json != null) {
        loginHandle = json.optString("loginHandle", null);
      }
    }
    boolean shouldShowRateDialog = false;
    final GenericJsonModel rateUsManagerModel =
        GenericJsonModel.find("RateUsManager", "pk");
    if (rateUsManagerModel != null) {
      final Json json = rateUsManagerModel.val;
      if (json != null) {
        // shouldShowRateDialog takes the value of doneRating, or false when there is no record.
        shouldShowRateDialog = json.optBoolean("doneRating", false);
      }
    }
    final List<GenericJsonModel> oldModels = GenericJsonModel.all("Sim");
    Json newJson = null;
    final JsonArray simSerialsWithData = new JsonArray();
    final List<Json> newJsons = new ArrayList<>(oldModels.size());
    ReflectUtils.getConstructor("in.zalridor.bi.vaaduka.SimModel",
        String.class, String.class, String.class, String.class, boolean.class, Boolean.class,
        SimSlot.class);
    for (final GenericJsonModel model1 : oldModels) {
      final Json old = model1.val;
      if (old == null) continue;
      newJson = new Json();
      final String serial = old.optString("serial", null);
      final List<String> accounts =
          buildAccountList(serial,
              old.optStringList("accounts"), simSerialsWithData);
      newJson.put("serial", serial);
      newJson.put("operator", old.optString("operator", null));
      newJson.put("circle", old.optString("circle", null));
      newJson.put("number", old.optString("number", null));
      // postpaid stays null when absent, unlike confirmed, which defaults to false.
      newJson.put("postpaid", old.optBoolean("postpaid", null));
      newJson.put("confirmed", old.optBoolean("confirmed", false));
      newJson.put("accounts", accounts);
      newJsons.add(newJson);
    }
    // From here the old rows survive only in the values read above. onCreate rebuilds the schema,
    // and model.save writes back the key model loaded earlier.
    db.execSQL("DROP TABLE IF EXISTS DURATIONDATA");
    db.execSQL("DROP TABLE IF EXISTS UMODEL");
    db.execSQL("DROP TABLE IF EXISTS UPACKET");
    db.execSQL("DROP TABLE IF EXISTS USAGEMESSAGE");
    DbHelper.instance.onCreate(db);
    model.save();
    final Class prevClass = (Class) UModel.categoryMap.get("SimModel");
    // Same swap as in migrateTo21: SimModel saves as UModelJson keyed by serial, then the previous
    // class is restored.
    UModel.categoryMap.put("SimModel", UModelJson.class);
    for (Json json : newJsons) {
      new UModelJson("SimModel", json.optString("serial", null), json, 1).save();
    }
    UModel.categoryMap.put("SimModel", prevClass);
    final Json globalJson = new Json();
    globalJson.put("firstParsed", firstParsed);
    globalJson.put("accServiceEverConnected", ussdEventEverReceived);
    globalJson.put("deviceCodeTs", 0);
    globalJson.put("deviceCode", env.android.genDeviceCode());
    globalJson.put("loginHandle", loginHandle);
    JsonStore.putJson("GLOBAL_SETTING", globalJson);
    final Json ui = new Json();
    ui.put("shouldShowRateDialog", shouldShowRateDialog);
    // dataSimSerials holds the serials that buildAccountList collected for SIMs with a DATA
    // account.
    ui.put("dataSimSerials", simSerialsWithData);
    JsonStore.putJson("UI", ui);
    final Json clientPref = new Json();
    clientPref.put("ClientPref.notifyCall", notifyCall);
    clientPref.put("ClientPref.notifySms", notifySms);
    clientPref.put("ClientPref.notifyPersistent", notifyPersistent);
    JsonStore.putJson("CLIENT_PREF", clientPref);
    Json initStateJson = new Json();
    initStateJson.put("language", notifyLang);
    SharedPreferences initStatePrefs =
        env.app.getContext().getSharedPreferences("init_state_pref",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor e = initStatePrefs.edit();
    e.putString("INIT_STATE_JSON", initStateJson.toString());
    e.putInt("DATA_VERSION_KEY", 38);
    e.apply();
    DexParserModel.purgeParserFiles();
  }

  /**
   * Converts old account strings to the new shape. type becomes accountType, balance becomes
   * parsedBalance, and refreshTs fills both createTs and refreshTs. The source texts USSD PULL,
   * USSD MSG and SMS map to ParseSource values, and any other text leaves source unset.
   */
  private List<String> buildAccountList(final String serial, final List<String> accounts, final
  JsonArray simWithData) {
    final List<String> newAcccounts = new ArrayList<>();
    for (final String a : accounts) {
      final Json newJson = new Json();
      final Json old = env.string.toJson(a);
      newJson.put("simSerial", serial);
      newJson.put("accountType", old.optString("type", null));
      newJson.put("parsedBalance", old.optDouble("balance", null));
      newJson.put("deduction", old.optDouble("deduction", 0D));
      newJson.put("expiry", old.optDouble("expiry", null));
      newJson.put("createTs", old.optLong("refreshTs", null));
      newJson.put("refreshTs", old.optLong("refreshTs", null));
      newJson.put("decorated", old.optString("decorated", null));
      newJson.put("valueType", ValueSource.PARSED.value);
      newJson.put("subtypes", old.optJsonArray("subtypes", null));
      final String source = old.optString("source", null);
      if (env.string.equals(source, "USSD PULL")) {
        newJson.put("source", ParseSource.USSD_PULL.value);
      } else if (env.string.equals(source, "USSD MSG")) {
        newJson.put("source", ParseSource.USSD_MSG.value);
      } else if (env.string.equals(source, "SMS")) {
        newJson.put("source", ParseSource.SMS.value);
      }
      // Only accounts with a balance key are kept. A DATA account also adds its serial to
      // simWithData, at most once.
      if (old.has("balance")) {
        newAcccounts.add(newJson.toString());
        if (AccountType.getType(old.optString("type", null)) == AccountType.DATA) {
          if (!simWithData.contains(serial)) {
            simWithData.add(serial);
          }
        }
      }
    }
    return newAcccounts;
  }

  static private final MuEnvironment env =
      MuEnvironment.get("OldMigrationManager");

  // Runs every migrateToN step between the two versions, looked up by reflection.
  void migrate(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    // From version 12 to 14 this runs migrateTo13 then migrateTo14. When newVersion is not above
    // oldVersion, nothing runs.
    for (int migrateTo = oldVersion + 1; migrateTo <= newVersion; migrateTo++) {
      final String funcName = "migrateTo" + migrateTo;
      final Method method =
          ReflectUtils.getMethod(getClass(), funcName, SQLiteDatabase.class);
      // A missing step is only logged, and the loop goes on with the next number.
      if (method == null) {
        env.log.warn("method:{} missing to upgrade", funcName);
        continue;
      }
      env.log.info("migrating DB Version to {}", migrateTo);
      ReflectUtils.executeDontReport(method, this, database);
    }
  }
}
