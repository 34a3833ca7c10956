package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.TableSchema.Operator;

/**
 * The Class SummaryManager.
 */
final class SummaryManager {
  
  /** The instance. */
  private static SummaryManager instance;
  
  /** The Constant logger. */
  private static final MuEnvironment logger = MuEnvironment.get("SummaryManager");
  
  /**
   * Instantiates a new summary manager.
   */
  private SummaryManager() {
    // To prevent external instantiation of this class
  }
  
  /**
   * Gets the single instance of SummaryManager.
   *
   * @return single instance of SummaryManager
   */
  public static SummaryManager getInstance() {
    if (instance == null) {
      instance = new SummaryManager();
    }
    return instance;
  }
  
  

  /**
   * Summarize.
   *
   * @param simNumber the sim serial
   * @param todayTs the since ts
   * @param detailed the detailed
   * @return the json
   */
  Json summarize(String simNumber, long todayTs, boolean detailed) {
    
    // Builds one summary for a SIM since todayTs: "rupeeTs", "minuteTs", "topContacts" only when
    // detailed, plus the usage totals from classifyUsage.
    JsonArray vaaduaData = new JsonArray();
    // A negative result is treated below as no entry recorded.
    long oldestVaadukaData = logger.ad.vaaduka.getFirstVaadukaEntryTs(simNumber);
    long oldestDoorsanchar = logger.ad.vaaduka.getFirstMainUsageTs(simNumber);
    logger.log.trace("firstUsage :{}, simSerial:{}, sinceTs:{}", oldestVaadukaData, simNumber,todayTs);
    
    vaaduaData.addAll(callRecords(simNumber, todayTs, detailed));
    
    // When the first recorded entry is after todayTs, or none exists, the gap is filled from
    // doorsanchar log entries over the same window, with the app install time passed along.
    if(oldestVaadukaData > todayTs || oldestVaadukaData < 0) {
      
      JsonArray entriesFromLog = logger.ad.doorsanchar.entriesFromLog(simNumber, todayTs, 
          logger.android.getAppInstallTime(), detailed);
      if(entriesFromLog.size() > 0) {
        // minuteTs becomes the eventTs of the last log entry returned.
        oldestVaadukaData = ((Json) entriesFromLog.get(entriesFromLog.size()-1)).getLong("eventTs");
        vaaduaData.addAll(entriesFromLog);
      } else if(oldestVaadukaData <= 0){
        oldestVaadukaData = Long.MIN_VALUE;
      }
    } else if(oldestVaadukaData < todayTs) {
      // An older first entry is capped to todayTs, since nothing before todayTs is summarized.
      oldestVaadukaData = todayTs;
    }
    
    
    Json output = new Json();
    output.put("rupeeTs", oldestDoorsanchar);
    output.put("minuteTs", oldestVaadukaData);
    
    // Taken before SMS rows are appended, so top contacts rank calls and log entries only.
    if(detailed) output.put("topContacts", topContacts(vaaduaData));
    // SMS rows join only now, so they count in the usage totals but not in the rankings.
    vaaduaData.addAll(smsRecords(simNumber, todayTs));
    
    // The totals keys sit beside rupeeTs, minuteTs and topContacts in the same object.
    output.merge(classifyUsage(simNumber, vaaduaData, detailed));
    logger.log.trace("summary:{}", output);
    return output;
  }
  
  /**
   * Picks the top 3 contacts by charged value and the top 3 contacts by outgoing call duration.
   * @param smsAndCalls the call and sms records
   * @return the top contacts keyed by "value" and "durationSec"
   */
  private Json topContacts(JsonArray smsAndCalls) {
    Json topContacts = new Json();
    
    // Empty input gives an empty object with neither key.
    if(smsAndCalls.isEmpty()) return topContacts;
    
    Map<String, Json> phoneNoToTopContactDetailMap = new HashMap<String, Json>();
    
    for(Json smsOrCall : (Iterable<Json>) smsAndCalls) {
      boolean incomingCall = smsOrCall.optBoolean("incoming",false);
      // Records without a number are grouped together under the null key.
      String number = smsOrCall.optString("number", null);
      double value = smsOrCall.optDouble("value", 0.0);
      // Incoming calls add to a contact's value but never to its duration.
      long duration = incomingCall ? 0 : smsOrCall.optLong("durationSec", 0);
      
      // non-positive values are counted as 0
      if(!(value > 0 )) value =0;
      
      // The negated test above also turns NaN into 0. Per number, outgoing calls of 60 s and 30 s
      // worth 2.0 and 1.0 total durationSec 90 and value 3.0.
      Json obj = null;
      if(phoneNoToTopContactDetailMap.containsKey(number)) {
        obj = phoneNoToTopContactDetailMap.get(number);
        obj.put("durationSec", obj.optLong("durationSec", 0) + duration);
        obj.put("value", obj.optDouble("value", 0.0) + value);
      } else {
        obj = new Json();
        obj.put("number", number);
        obj.put("durationSec", duration);
        obj.put("value", value);
      }
      
      phoneNoToTopContactDetailMap.put(number, obj);
    }
    //select first 3 from map which have max value
    int arrayIndex = Math.min(3, phoneNoToTopContactDetailMap.size()); 
    JsonArray jArray = new JsonArray(phoneNoToTopContactDetailMap.values());
    
    // Largest value first.
    Collections.sort(jArray, new ValueComparator());
    Json jobValue = new Json();
    for(Json json : (Iterable<Json>) jArray.subList(0, arrayIndex)) {
      // Zero-value contacts are skipped, so a ranking may list fewer than three.
      if(json.optDouble("value", 0) > 0) {
        jobValue.put(json.getString("number"), json.getDouble("value"));
      }
    }
    
    // Re-sorts the same list in place; the value ranking is already copied into jobValue.
    Collections.sort(jArray, new DurationComparator2());
    Json jobDuration = new Json();
    for(Json json : (Iterable<Json>) jArray.subList(0, arrayIndex)) {
      if(json.optDouble("durationSec", 0) > 0) {
        jobDuration.put(json.getString("number"), json.getDouble("durationSec"));
      }
    }
    
    logger.log.trace("rupee topContact:{} , minute topContact:{}", jobValue, jobDuration);
    // An empty ranking leaves its key out rather than storing an empty object.
    if(!jobValue.isEmpty()) topContacts.put("value", jobValue);
    if(!jobDuration.isEmpty()) topContacts.put("durationSec", jobDuration);
    return topContacts;
  }
  
  /**
   * Classifies the usage on the basis of call duration or usage.
   *
   * @param simNumber the sim serial
   * @param consolidatedRecords the consolidated records
   * @param detailed, if true all incoming calls are totalled under "incomingCalls";
   * 
   * otherwise roaming calls are totalled separately as incoming and outgoing
   * 
   * @return the json
   */
  private Json classifyUsage(String simNumber, JsonArray consolidatedRecords, boolean detailed) {
    // Call buckets hold running "value" and "durationSec"; SMS buckets hold "value" and
    // "totalCountSms".
    Json totallingResult = new Json();
    
    for (Json vaadukaDataObj : (Iterable<Json>) consolidatedRecords) {
      
      String number = vaadukaDataObj.optString("number", null);
      CallSmsType numberType = CallSmsType.getType(simNumber, number);
      boolean onRoaming = vaadukaDataObj.optBoolean("roaming", false);
      
      // Identity check: a record whose usageType is not ServiceType.CALL, including one without
      // it, is totalled as SMS.
      boolean isCall = (vaadukaDataObj.opt("usageType") == ServiceType.CALL);
      if (isCall) {
        
        boolean incomingCall = vaadukaDataObj.optBoolean("incoming", false);
        if (detailed) {
          if (incomingCall) {
            addUsage(totallingResult, "incomingCalls", vaadukaDataObj);
          } else {
            
            // Outgoing international calls stay under the international bill key even when
            // roaming; other roaming outgoing calls go to roamingOutGoing.
            if (onRoaming && numberType != CallSmsType.INTERNATIONAL) {
              addUsage(totallingResult, "roamingOutGoing", vaadukaDataObj);
            } else {
              addUsage(totallingResult, numberType.billCallKey, vaadukaDataObj);
            }
            
          }
          
        } else {
          // Roaming incoming calls always go to roamingIncoming, international or not; roaming
          // outgoing ones do unless international. Non-roaming incoming calls fall to the number
          // type's bill key.
          if (onRoaming && (numberType != CallSmsType.INTERNATIONAL || incomingCall)) {
            String key = incomingCall ? "roamingIncoming" : "roamingOutGoing";
            addUsage(totallingResult, key, vaadukaDataObj);
            
          } else {
            addUsage(totallingResult, numberType.billCallKey, vaadukaDataObj);
          }
          
        }
        
      } else {
        addSmsUsage(totallingResult, numberType.billSmsKey, vaadukaDataObj);
        
      }
    }
    return totallingResult;
  }
  
  /**
   * Adds the usage.
   *
   * @param totallingResult the totalling result
   * @param key the key
   * @param vaadukaDataObj the callSms data obj
   */
  private void addUsage(Json totallingResult, String key, Json vaadukaDataObj) {
    
    // Values are added as given here, with no clamping.
    Json value = totallingResult.optNewJson(key);
    
    double rupees = value.optDouble("value", 0.0) + vaadukaDataObj.optDouble("value", 0.0);
    value.put("value", rupees);
    
    // Durations are summed as int.
    int durationSec = value.optInt("durationSec", 0) + vaadukaDataObj.optInt("durationSec", 0);
    value.put("durationSec", durationSec);
    
    // Stored back so a newly created bucket is kept.
    totallingResult.put(key, value);
    
  }
  
  /**
   * Adds the sms usage.
   *
   * @param totallingResult the totalling result
   * @param key the key
   * @param vaadukaDataObj the callSms data obj
   */
  private void addSmsUsage(Json totallingResult, String key, Json vaadukaDataObj) {
    
    double rupees = vaadukaDataObj.optDouble("value", 0.0);
    // Negative values count as 0; smsCount adds to totalCountSms.
    rupees = rupees > 0 ? rupees : 0;
    Json value = totallingResult.optNewJson(key);
    
    value.put("value", value.optDouble("value", 0.0) + rupees);
    
    value.put("totalCountSms", value.optInt("totalCountSms", 0) + vaadukaDataObj.optInt("smsCount", 0));
    totallingResult.put(key, value);
    
  }
  
  /**
   * Gets the call records.
   *
   * @param simNumber the sim serial
   * @param todayTs the since ts
   * @param detailed if false, only monetary records are fetched
   * @return the calls
   */
  
  private JsonArray callRecords(String simNumber, long todayTs, boolean detailed) {
    
    // This SIM's call events at or after todayTs, oldest first.
    TableSchema table = VaadukaEvent.getSchema();
    SelectCriteria sel = table.getSelCrit("simSerial", simNumber);
    
    sel.and("subType", ServiceType.CALL);
    // When not detailed only monetary calls are read; detailed mode also reads non-monetary calls
    // for duration ranking.
    if(!detailed) sel.and("monetary", true);
    
    sel.and("eventTs", Operator.GTE, todayTs);
    
    List<VaadukaEvent> smsCallRecords = table.list(sel, -1, table.getColOrd("eventTs", SortOrder.ASC));
    JsonArray jsonArray = new JsonArray();
    // A null or empty result gives an empty array.
    if ((smsCallRecords == null) || (smsCallRecords.size() == 0)) return jsonArray;
    
    for (VaadukaEvent callObj : smsCallRecords) {
      
      Json json = new Json();
      String number = PhoneContact.sanitizeNumber(callObj.getNumber());
     
      
      double value= callObj.getValue();
      // Value is kept only for MAIN, TT and POINT accounts and only when positive; everything else
      // counts as 0.
      value = logger.object.equalsAny(callObj.getAccountType(), 
             AccountType.MAIN, AccountType.TT, AccountType.POINT) ? (value>0 ? value:0) : 0;
             
      json.put("value",value);
      json.put("number", number);
      json.put("incoming", callObj.isIncoming());
      json.put("roaming", callObj.isRoaming());
      json.put("durationSec", callObj.getDurationBest());
      json.put("usageType", ServiceType.CALL);
      
      jsonArray.add(json);
      logger.log.info("eventTs:{}", callObj.getEventTs());
    }
    
    return jsonArray;
  }
  
  /**
   * Gets the monetary sms records.
   *
   * @param simNumber the sim serial
   * @param todayTs the since ts
   * @return the sms records
   */
  private JsonArray smsRecords(String simNumber, long todayTs) {
    
    // Only monetary SMS events at or after todayTs for this SIM.
    TableSchema table = VaadukaEvent.getSchema();
    SelectCriteria sel = table.getSelCrit("simSerial", simNumber);
    sel.and("subType", ServiceType.SMS);
    sel.and("monetary", true);
    
    sel.and("eventTs", Operator.GTE, todayTs);
    
    List<VaadukaEvent> smsCallRecords = table.list(sel, -1, table.getColOrd("eventTs", SortOrder.ASC));
    JsonArray jsonArray = new JsonArray();
    if ((smsCallRecords == null) || (smsCallRecords.size() == 0)) return jsonArray;
    
    for (VaadukaEvent callObj : smsCallRecords) {
      
      Json json = new Json();
      String number = PhoneContact.sanitizeNumber(callObj.getNumber());
      // Unlike calls, POINT accounts give no SMS value.
      if(callObj.getAccountType() ==  AccountType.MAIN || callObj.getAccountType() == AccountType.TT){
        double value = callObj.getValue();
        value = value>0 ? value:0;
        json.put("value",value);
      }else {
        // only MAIN and TT accounts carry a value
        json.put("value", 0);
      }
      
      
      
      json.put("number", number);
      json.put("roaming", callObj.isRoaming());
      json.put("smsCount", callObj.getTotalCount());
      json.put("usageType", ServiceType.SMS);
      jsonArray.add(json);
    }
    
    return jsonArray;
  }
}
