/*
 * Owns four suggestion selectors (top-up, rate cutter, data and voice) and keeps them in step with
 * sim, account, recharge, master-data and day-change events from the event bus. The selectors read
 * and write their state through this class, which delegates to the RechargeMonitor's smsState.
 * Sims that are not prepaid get their suggestions removed rather than updated. Most account,
 * recharge, sim-update and sync events also ask the monitor to post past recharges.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class SuggestionManager {

  private static final MuEnvironment moduleHandle = MuEnvironment.get("SuggestionManager");

  private TopupSuggestionManager topupSuggestions;
  private RateCutterSuggestion packSuggestions;
  private DataSuggestionHandler accountSuggestions;
  private VoiceSuggestionManager voiceSuggestions;
  private final RechargeMonitor store;


  SuggestionManager(RechargeMonitor monitor) {
    moduleHandle.log.info("initing Suggestion Manager");
    this.store = monitor;
    // The selectors are built before any subscription, so no event handler sees null fields.
    initManagers();
    //register for accessibility
    Boolean accServiceConnected = (Boolean) moduleHandle.app.getGlobalSetting("accServiceEverConnected", false);
    if (!accServiceConnected)
      moduleHandle.eventBus.subscribe(this, "Accessibility.People.EventId");

    // listen for SMS permission until it is granted
    if (!PermissionGroup.SMS.hasPermission()) {
      moduleHandle.eventBus.subscribe(this, "Permission.EventId");
    }

    String[] eventIds = {
        "Vaaduka.SimInserted.eventId",
        "Vaaduka.SimUpdated.eventId",
        "Vaaduka.SimRemoved.eventId",
        "Android.DayChange",
        "Doorsanchar.SimUpdated.EventId",
        "Master.SyncData.eventId",
        "RechargeMonitor.Recharge.EventId",
        "Vaaduka.AccountUpdated.eventId",
        "Vaaduka.AccountNew.eventId",
        "Vaaduka.AccountRemoved.eventId"
    };
    moduleHandle.eventBus.subscribe(this, eventIds);
  }

  /**
   * The primary and alternate stores are both keyed by sim serial and held by the monitor's
   * smsState.
   */
  Json readJson(String serial) {
    return store.smsState.readJson(serial);
  }


  Json readJsonAlt(String serial) {
    return store.smsState.readJsonAlt(serial);
  }


  void writeJson(String id, Json val) {
    store.smsState.writeJson(id, val);
  }


  void writeJsonAlt(String id, Json val) {
    store.smsState.writeJsonAlt(id, val);
  }


  private void onEvent(String eventId, Json util) {

    moduleHandle.log.trace("onEvent: eventId - {}", eventId);
    switch (eventId) {

      case "Vaaduka.SimInserted.eventId":
        saveSerialFromJson(util.optNewJson("vaadukaSim"));
        break;

      case "Vaaduka.SimRemoved.eventId":
        removeSerialFromJson(util.optNewJson("vaadukaSim"));
        break;

      case "Vaaduka.SimUpdated.eventId":
        saveSerialFromJson(util.optNewJson("vaadukaSim"));
        break;

      case "Android.DayChange":
        // A day change rebuilds all four selectors from scratch.
        initManagers();
        break;

      case "Vaaduka.AccountUpdated.eventId":
        Json acc = util.optNewJson("acc");
        // A RATE account update rebuilds every selector except the data one, which keeps its state
        // and then receives the balance update.
        AccountType type = (AccountType) acc.opt("accountType");
        if (type == AccountType.RATE) {
          reinitManagers();
        }
        accountSuggestions.onBalanceUpdate(acc);
        // Account events pass true here, while recharge, sim-update and sync events pass false.
        store.postPastRecharges(true);
        break;

      case "Vaaduka.AccountNew.eventId":
        acc = util.optNewJson("acc");
        accountSuggestions.onBalanceUpdate(acc);
        store.postPastRecharges(true);
        break;

      case "Vaaduka.AccountRemoved.eventId":
        store.postPastRecharges(true);
        break;

      case "RechargeMonitor.Recharge.EventId":
        packSuggestions.onRechargeEvent(util);
        voiceSuggestions.handleRecharge(util);
        store.postPastRecharges(false);
        break;

      case "Doorsanchar.SimUpdated.EventId":
        store.postPastRecharges(false);
        break;

      case "Accessibility.People.EventId":
        moduleHandle.eventBus.unsubscribe(this, eventId);
        break;

      case "Master.SyncData.eventId":
        // The selectors are rebuilt only when the synced collections include 'operatorplan'.
        if (util.optStringList("Coll").contains("operatorplan")) {
          initManagers();
        }
        store.postPastRecharges(false);
        break;

      case "Permission.EventId":
        PermissionGroup group = (PermissionGroup) util.opt("group");
        // Other permission groups are ignored. Once SMS is granted, the stored SMS state is reset
        // and this listener is removed.
        if (group != null && group == PermissionGroup.SMS) {
          store.smsState.reset();
          moduleHandle.eventBus.unsubscribe(this, "Permission.EventId");
        }
        break;

      default:
        break;
    }
  }


  /**
   * Returns false for a null plan, or when parsedPlan is absent, JSON null or not a Json object.
   */
  boolean hasPlanError(Json jsonPlan) {
    if (jsonPlan == null) {
      return false;
    }

    Json currentPlanEdited = jsonPlan.optJson("currentPlanEdited");
    Object parsedPlanObj = currentPlanEdited.get("parsedPlan");
    Json parsedPlan = null;
    if (parsedPlanObj != null && parsedPlanObj != Json.NULL) {
      if (parsedPlanObj instanceof Json) {
        parsedPlan = (Json) parsedPlanObj;
      }
    }

    if (parsedPlan == null) {
      return false;
    }
    String error = parsedPlan.optString("error", null);

    return moduleHandle.string.equals(error, null);
  }


  private void saveSerialFromJson(Json json) {
    String serial = json.getString("serial");
    // A sim that is no longer prepaid is handled like a removal.
    if (!moduleHandle.ad.vaaduka.isPrepaid(serial)) {
      removeSerialFromJson(json);
      return;
    }
    topupSuggestions.updateSuggestion(serial);
    packSuggestions.updateSuggestion(serial);
    accountSuggestions.updateSuggestion(serial);
    voiceSuggestions.updateSuggestion(serial);
  }


  private void removeSerialFromJson(Json json) {

    String serial = json.getString("serial");
    topupSuggestions.removeSuggestion(serial);
    packSuggestions.removeSuggestion(serial);
    accountSuggestions.removeSuggestion(serial);
    voiceSuggestions.removeSuggestion(serial);
  }


  private void initManagers() {
    moduleHandle.log.trace("initing suggestion managers");
    topupSuggestions = new TopupSuggestionManager(this);
    packSuggestions = new RateCutterSuggestion(this);
    accountSuggestions = new DataSuggestionHandler(this);
    voiceSuggestions = new VoiceSuggestionManager(this);
  }


  /**
   * Unlike initManagers, this leaves accountSuggestions as it is.
   */
  private void reinitManagers() {
    topupSuggestions = new TopupSuggestionManager(this);
    packSuggestions = new RateCutterSuggestion(this);
    voiceSuggestions = new VoiceSuggestionManager(this);
  }
}
