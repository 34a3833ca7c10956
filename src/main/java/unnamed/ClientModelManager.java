/*
 * Builds and sends the initial usage report for the suggestion service and stores the suggestions
 * it returns. init subscribes the shared instance to event ids, and onEvent routes each event to
 * an init upload, a suggestion save or an online GET_SUGGESTIONS request. getSuggestionInitData
 * gathers each sim's first-use time, then the data entries, call entries, per-day call-log
 * summaries and recharges from the calls on LOG into one Json. buildCallLogsSummary fetches each
 * sim's log entries once for the whole window, and summarizeCallUsage then cuts them into single
 * days.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientModelManager implements DataStore {

  private static final MuEnvironment LOG = MuEnvironment.get("ClientModelManager");
  /**
   * Created eagerly when the class loads; every caller of getDefault shares this one object,
   * whatever environment it passes.
   */
  private static final ClientModelManager INSTANCE = new ClientModelManager();

  public static ClientModelManager getDefault(MuEnvironment env) {
    return INSTANCE;
  }

  @Override
  public void init(Json moduleSetting, boolean freshInstall, boolean appUpgraded,
                   boolean deviceUpgraded) {
    LOG.log.debug("ClientModelManager freshInstall {} appUpgraded {}",
      freshInstall, appUpgraded);

    // The same instance is the subscriber for all four ids, so events reach onEvent on the shared
    // singleton.
    LOG.eventBus.subscribe(this,
      "RechargeMonitor.Recharge.EventId", "__suggestion__",
      "Suggestion.Init.EventId", "Suggestion.GetSuggestion.EventId");
  }

  @Override
  public void deleteStaleData() {

  }

  @Override
  public List getSchemas() {
    List list = new ArrayList();
    list.add(SuggestionModel.getSchema());
    return list;
  }

  @Override
  public Json getSummary(String t) {
    return null;
  }

  @Override
  public Map getModelCategories() {
    Map map = new HashMap();
    map.put(SuggestionModel.MODEL_CATEGORY, SuggestionModel.class);
    return map;
  }

  /**
   * Returns true as soon as one serial has no stored SuggestionModel; returns false when all have
   * one, or when there are no serials at all.
   */
  public boolean isSuggestionInitReq() {
    List<String> serialIds = LOG.ad.vaaduka.getAllSerials();
    for (String s : serialIds) {
      SuggestionModel suggestionModel = (SuggestionModel) SuggestionModel.find(SuggestionModel.class, SuggestionModel
        .MODEL_CATEGORY, s);
      if (suggestionModel == null)
        return true;
    }
    return false;
  }


  public Json getSuggestionInitData(boolean sancharSim) {

    // serial -> timestamp of the sim's first use
    HashMap<String, Long> simData = new HashMap<>();
    if (sancharSim) {
      List<Json> sancharActiveSims =
      LOG.ad.vaaduka.getActiveSancharSimsJson();
      for (Json sancharJson : sancharActiveSims) {
        String sancharSerial = sancharJson.getString("SerialNumber");
        long firstCallTs = LOG.ad.doorsanchar.getFirstCallTs(sancharSerial);
        LOG.log.debug("firstUseTS {} {} ", sancharSerial, firstCallTs);
        simData.put(sancharSerial, firstCallTs);
      }
    } else {
      List<Json> activeSims = LOG.ad.vaaduka.getAllVaadukaSims();
      for (Json s : activeSims) {
        String serialNumber = s.getString("serial");
        long firstUseTS = LOG.ad.vaaduka.getFirstVaadukaEntryTs(serialNumber);
        LOG.log.debug("firstUseTS {} {} ", serialNumber, firstUseTS);
        simData.put(serialNumber, firstUseTS);
      }
    }

    // The report's start day is chosen as follows: take the stamp one addDay after install, raise
    // it to getFirstCallTs(null) if that is later, and use it only if it is not in the future;
    // otherwise fall back to the install time itself.
    long installDate = LOG.android.getAppInstallTime();

    long installDateTillDay = LOG.date.addDay(installDate, 1);
    long lastSimAddedTime = LOG.ad.doorsanchar.getFirstCallTs(null);
    if (installDateTillDay < lastSimAddedTime) {
      installDateTillDay = lastSimAddedTime;
    }

    long suggestionDate = installDate;
    if (installDateTillDay <= LOG.date.getTime()) {
      suggestionDate = installDateTillDay;
    }

    // Both summaries cover from the start of that chosen day up to now.
    long beforeIstTimeStamp = LOG.date.getBeginningOfDay(suggestionDate);

    Json dataEntries = LOG.ad.dataMeter.getSuggestionSummary(beforeIstTimeStamp, LOG.date
      .getTime());

    // Call entries come from a different source per mode: with sanchar sims, a today-only snapshot
    // of operator and circle per sim rather than a time-ranged summary.
    Json callEntries;
    if (sancharSim)
      callEntries = buildSancharInitSummary();
    else
      callEntries = LOG.ad.vaaduka.getSuggestionSummary(beforeIstTimeStamp, LOG.date.getTime(),
        simData);

    Json callLogs = buildCallLogsSummary(sancharSim, simData);

    Json initData = new Json();
    initData.put("dsCallEntries", callEntries);
    initData.put("dsCallLogs", callLogs);
    initData.put("dsDataEntries", dataEntries);
    initData.put("simRecharges", LOG.ad.rechargeMonitor.getUserRecharges());
    // SimUpdate is always false here, while SimRegister follows the mode flag.
    initData.put("SimUpdate", false);
    initData.put("SimRegister", sancharSim);

    LOG.log.info("initSuggestionData callEntry summary:{}", callEntries);
    LOG.log.info("initSuggestionData callLogs summary:{}", callLogs);
    LOG.log.info("initSuggestionData dataEntries summary:{}", dataEntries);

    return initData;
  }

  /**
   * Produces one key, today's date stamp, whose array holds serial, operator and circle for each
   * active sanchar sim, with postpaid fixed to false.
   */
  private Json buildSancharInitSummary() {
    Json sancharData = new Json();
    JsonArray simInfo = new JsonArray();
    List<Json> allSancharSims =
      LOG.ad.vaaduka.getActiveSancharSimsJson();
    for (Json sancharSim : allSancharSims) {
      Json simData = new Json();
      String simSerial = sancharSim.getString("SerialNumber");
      String imsi = sancharSim.getString("Imsi");
      Pair<String, String> opcr = LOG.ad.master.getOpcrForImsi(imsi);
      simData.put("serial", simSerial);
      simData.put("operator", opcr.first);
      simData.put("circle", opcr.second);
      simData.put("postpaid", false);
      simInfo.add(simData);
    }
    String today = LOG.date.getDateStamp(LOG.date.getTime());
    sancharData.put(today, simInfo);
    return sancharData;
  }

  private Json buildCallLogsSummary(boolean sancharSim, HashMap<String, Long> simFirstUseMap) {
    Json result = new Json();

    long installDate = LOG.android.getAppInstallTime();
    long currentTime = LOG.date.getTime();
    // Whole days since install, floored; e.g. 3.6 days gives 3. Beyond 40 days no call-log history
    // is sent and the result stays empty.
    int daysTillInstall = (int) ((currentTime - installDate) / 86400000L);
    if (daysTillInstall > 40)
      return result;

    int monthDays = 40;
    // Moving back (40 - days) days from install puts the start about 40 days before now: with 3
    // days since install, start is install minus 37 days, then truncated to that day's start.
    long startTimeStamp = installDate - (monthDays - daysTillInstall) * 86400000L;

    startTimeStamp = LOG.date.getBeginningOfDay(startTimeStamp);

    // entries up to the day after install are included in the initial report
    long nextDayTimeStamp = LOG.date.addDay(installDate, 1);
    long endTimeStamp = LOG.date.getBeginningOfDay(nextDayTimeStamp);

    List<Json> activeSims;
    if (sancharSim)
      activeSims = LOG.ad.vaaduka.getActiveSancharSimsJson();
    else
      activeSims = LOG.ad.vaaduka.getAllVaadukaSims();

    LOG.log.debug("getCallLogsSuggestionSummary  active all vaaduka sims:{}", LOG.ad.vaaduka
      .getAllVaadukaSims());
    LOG.log.debug("getCallLogsSuggestionSummary  active saanchar sims:{}", LOG.ad.vaaduka
      .getActiveSancharSimsJson());
    LOG.log.debug("getCallLogsSuggestionSummary  active vaaduka sims:{}", LOG.ad.vaaduka
      .getActiveVaadukaSimsJson());
    LOG.log.debug("getCallLogsSuggestionSummary  active all sims:{}", LOG.ad.vaaduka
      .getAllSerials());

    Json simEntries = new Json();
    for (Json activeSim : activeSims) {
      String serialNumber;
      if (sancharSim)
        serialNumber = activeSim.getString("SerialNumber");
      else serialNumber = activeSim.getString("serial");

      if (sancharSim) {
        String imsi = activeSim.getString("Imsi");
        // The OPCR pair is stored on the sim Json here because the per-day loop below reads it
        // back; with sanchar sims that loop depends on this one running first.
        activeSim.put("OPCR", LOG.ad.master.getOpcrForImsi(imsi));

      }

      // Entries for the whole window are fetched once per sim; summarizeCallUsage later filters
      // them down to each day.
      JsonArray summary = LOG.ad.doorsanchar.entriesFromLog(serialNumber, startTimeStamp, endTimeStamp,
        false);

      simEntries.put(serialNumber, summary);
    }

    // Walks day by day from the window start; the last pass is the day holding the install time,
    // since its start is still before installDate.
    while (startTimeStamp < installDate) {
      String tag = LOG.date.getDateStamp(startTimeStamp);
      nextDayTimeStamp = LOG.date.addDay(startTimeStamp, 1);
      Json summary = new Json();
      for (Json activeSim : activeSims) {
        String serialNumber;
        if (!sancharSim)
          serialNumber = activeSim.getString("serial");
        else serialNumber = activeSim.getString("SerialNumber");


        // Sims first used after this day's end are left out of that day; a day with no included
        // sims gets no key in the result.
        long firstUse = simFirstUseMap.get(serialNumber);
        if (firstUse > nextDayTimeStamp)
          continue;
        Json simSummary;
        if (sancharSim) {

          Pair<String, String> opcr = (Pair<String, String>) activeSim.get("OPCR");
          simSummary = summarizeCallUsage(serialNumber, opcr.first, opcr.second, simEntries,
            startTimeStamp,
            nextDayTimeStamp);
        } else {
          String operator = activeSim.getString("op");
          String circle = activeSim.getString("cir");
          simSummary = summarizeCallUsage(serialNumber, operator, circle, simEntries,
            startTimeStamp,
            nextDayTimeStamp);
        }
        summary.put(serialNumber, simSummary);
      }

      if (summary.size() > 0) {
        result.put(tag, summary);
      }

      // The next day begins exactly where this day's range ended, so consecutive days neither
      // overlap nor leave gaps.
      startTimeStamp = nextDayTimeStamp;
    }
    return result;

  }


  /**
   * Sums call durations and counts for one sim over [startTimeStamp, endTimeStamp), grouped by the
   * bill key of each number's CallSmsType.
   */
  private Json summarizeCallUsage(String serialNumber, String operator, String circle, Json
    allEntries, long startTimeStamp, long endTimeStamp) {
    JsonArray callEntries = allEntries.getJsonArray(serialNumber);
    JsonArray simEntries = new JsonArray();

    for (Json callEntry : (Iterable<Json>) callEntries) {
      // Entries without eventTs count as time 0, so they fall outside any real window.
      long eventTs = callEntry.optLong("eventTs", 0L);
      // The range is half-open, so a call stamped exactly at the end lands in the next day only.
      if (eventTs >= startTimeStamp && eventTs < endTimeStamp) {
        simEntries.add(callEntry);
      }
    }

    Json simSummary = new Json();
    for (Json simEntry : (Iterable<Json>) simEntries) {
      String phoneNumber = simEntry.optString("number", null);
      long callDuration = simEntry.optInt("durationSec", 0);
      CallSmsType callSmsType;
      callSmsType = CallSmsType.getType(operator, circle, phoneNumber);

      // Promotion, special, toll-free and invalid numbers add nothing to any total.
      if (callSmsType == CallSmsType.PROMOTION ||
        callSmsType == CallSmsType.SPECIAL ||
        callSmsType == CallSmsType.TOLL_FREE ||
        callSmsType == CallSmsType.INVALID)
        continue;
      String key = callSmsType.billCallKey;
      String countKey = key + "Count";
      // Two calls of 60 and 30 seconds with the same key give key=90, keyCount=2, total=90 and
      // totalCount=2.
      simSummary.put(key, simSummary.optInt(key, 0) + callDuration);
      simSummary.put("total", simSummary.optInt("total", 0) + callDuration);
      simSummary.put(countKey, simSummary.optInt(countKey, 0) + 1);
      simSummary.put("totalCount", simSummary.optInt("totalCount", 0) + 1);
    }
    return simSummary;
  }


  /**
   * The recharge id subscribed in init has no case here, so such events are only traced.
   */
  private void onEvent(String event, Json eventData) {
    LOG.log.trace("event recieved. eventId: {}, event: {}", event, eventData);
    switch (event) {
      case "Suggestion.Init.EventId":
          sendSuggestionInit();
        break;
      case "__suggestion__":
        saveServerSuggestions(eventData);
        break;
      case "Suggestion.GetSuggestion.EventId":
        LOG.beam.sendOnlineRequest(this, "GET_SUGGESTIONS", new Json());
    }
  }

  private void onResponse(int asyncId, ResponseCode code, Json response) {
    LOG.log.trace("onResponse asyncId:{} code:{} res:{}, serial:{}", asyncId, code, response);
  }

  private void saveServerSuggestions(Json serverSuggestion) {
    LOG.log.info("saveServerSuggestions {}", serverSuggestion.toString());
    // Each top-level key is treated as a serial whose value is the suggestion Json saved for it.
    Set<String> serialNumbers = serverSuggestion.keySet();
    for (String serialNumber : serialNumbers) {
      Json suggestionJson = serverSuggestion.optJson(serialNumber);
      SuggestionModel suggestionModel = new SuggestionModel(serialNumber, suggestionJson);
      suggestionModel.save();
      LOG.log.info("saveServerSuggestions model upserted {}", suggestionModel);
    }
  }

  private void sendSuggestionInit() {
    // Always builds the report in the non-sanchar mode, reading sims from getAllVaadukaSims.
    Json initData = getSuggestionInitData(false);

    if (initData == null)
      return;

    Json requestJson = new Json();
    requestJson.put("suggestion", initData);
    LOG.beam.sendOnlineRequest(this, "SUGGESTION_INIT", requestJson);
  }
}
