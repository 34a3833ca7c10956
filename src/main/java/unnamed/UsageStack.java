/*
 * Tracks in-progress usage events, at most one per service type, and matches each balance USSD
 * message to the usage it reports on. Bus events drive it: screen, network, call and SMS start or
 * flush, balance messages and the top app. A balance message is parsed at once when no call or SMS
 * is live. Otherwise it is held in pendingUssd until addUsage finds none live or a 10-second
 * timeout fires. Parsing attaches the result to the usage with the matching timestamp and removes
 * it. Usages leaving by completion, expiry or SIM switch are posted and logged.
 */
package unnamed;

import android.os.Bundle;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UsageStack {

  static final MuEnvironment context = MuEnvironment.get("EventStack");

  /**
   * Live call count: raised on CALL start, lowered by each CALL usage added and by endCall, and
   * reset to 0 on a call flush. addUsage treats any value at or below 0 as no call live, while the
   * balance-message handler checks for exactly 0.
   */
  private int callCount;
  private boolean smsLive;
  /**
   * Maps ServiceType to its StackMessage; putting a new usage of a type replaces the old one
   * without posting it.
   */
  private Map activeUsages;
  boolean screenOn;
  private String pendingUssd;
  private long pendingUssdTime;
  private int ussdTimeoutId;
  private int kickTimeoutId;
  private Json lastInternetEvent = null;
  /**
   * Holds data usages displaced by a data usage on a different SIM until they expire. While any
   * remain, getRecentUsages leaves the active DATA usage out.
   */
  private Collection pastUsages;
  /**
   * eventTs and errorType of the latest parse failure, read by logBalanceStatus to explain a call
   * that has no parsed value.
   */
  private Json lastError = new Json();

  UsageStack() {
    this.activeUsages = new HashMap();
    this.pastUsages = new ArrayList();
    context.eventBus.subscribe( this, "Android.UserPresent", "Android.ScreenOff",
                            "Doorsanchar.Internet.EventId", "Accessibility.BalanceMessage.EventId",
                            "Doorsanchar.SancharEventStarted.EventId", "Doorsanchar.SancharEventFlushed.EventId",
                            "Accessibility.TopApp.EventId");

    screenOn = context.android.isScreenOn();
  }

  void addUsage(VaadukaEvent message) {

    context.log.trace("putting {} on completed liveCall:{}, smsLive:{} completed:{}", message.getSubType(),
                                                                                     this.callCount,
                                                                                     this.smsLive,
                                                                                     context.collection.toString(this.activeUsages.values()));
    // Expired entries are posted and dropped before this usage replaces anything.
    kickOldMessages();


    if( message.getSubType() == ServiceType.CALL) {
      callCount--;
    }else if( message.getSubType() == ServiceType.SMS) {
      smsLive = false;
    }else if( message.getSubType() == ServiceType.DATA && activeUsages.containsKey( ServiceType.DATA )) {
      StackMessage oldMess = (StackMessage) activeUsages.get(ServiceType.DATA);
      if( context.string.notEquals(message.getSimSerial(), oldMess.message.getSimSerial())) {
        this.pastUsages.add(oldMess);
      }
    }

    this.activeUsages.put(message.getSubType(), new StackMessage( this, message));

    // Once no call or SMS is live, a deferred balance message is parsed now and cleared. The later
    // timeout in onResponse then finds it blank and does nothing.
    if( callCount <= 0 && !smsLive ) {
      if( context.string.isNotBlank(this.pendingUssd) ) {
        parseUssd(this.pendingUssd, this.pendingUssdTime);
        this.pendingUssd = null;
        this.pendingUssdTime = 0;
      }
    }
  }

  void endCall() {
    callCount--;
  }

  /**
   * Scans only active usages for an exact event timestamp and returns null when none matches;
   * pastUsages are not searched.
   */
  VaadukaEvent findUsageByTs(long timeStamp) {
    for( StackMessage stackMess : (Collection<StackMessage>) activeUsages.values()) {
      if( stackMess.message.getEventTs() == timeStamp) {
        return stackMess.message;
      }
    }
    return null;
  }

  /**
   * For both the last and the current state, a MOBILE type whose serial is not a valid Vaaduka SIM
   * becomes NO_DATA and loses its serial. Values are read from netState and edits go to model.
   */
  private Json sanitizeNetState(Json netState) {

    Json model = new Json(netState);

    ConnectionType lastNetType = (ConnectionType) netState.opt("lastNetType");
    ConnectionType netType = (ConnectionType) netState.opt("netType");
    String lastSerial = netState.optString("lastSerial", null);
    String serial = netState.optString("serial", null);

    if( lastNetType == ConnectionType.MOBILE && !context.ad.vaaduka.isValidVaadukaSim(lastSerial)) {
      model.remove("lastSerial");
      model.put("lastNetType", ConnectionType.NO_DATA);
    }

    if( netType == ConnectionType.MOBILE && !context.ad.vaaduka.isValidVaadukaSim(serial)) {
      model.remove("serial");
      model.put("netType", ConnectionType.NO_DATA);
    }

    return model;
  }

  private void onEvent(String eventId, Json data) {

    context.log.info("eventId:{} received", eventId);

    switch( eventId ) {

      case "Android.UserPresent":
        screenOn = true;
        break;

      case "Android.ScreenOff":
        screenOn = false;
        kickOldMessages();
        break;

      case "Doorsanchar.Internet.EventId": {

        lastInternetEvent = sanitizeNetState(data);

        ConnectionType lastNetType = (ConnectionType) lastInternetEvent.opt("lastNetType");
        ConnectionType netType = (ConnectionType) lastInternetEvent.opt("netType");
        String lastSerial = lastInternetEvent.optString("lastSerial", null);
        String serial = lastInternetEvent.optString("serial", null);

        // Only leaving a mobile connection ends a data usage; staying on mobile with the same
        // serial is no change.
        if( lastNetType != ConnectionType.MOBILE )
          break;

        if( netType == ConnectionType.MOBILE && context.string.equals(lastSerial, serial))
          break;

        // Moving to mobile on another SIM finishes and posts the active data usage at once when
        // its SIM differs from the new serial.
        if( netType == ConnectionType.MOBILE && activeUsages.containsKey( ServiceType.DATA )) {
          StackMessage oldMess = (StackMessage) activeUsages.get(ServiceType.DATA);
          if (context.string.notEquals(serial, oldMess.message.getSimSerial())) {
            oldMess = (StackMessage) activeUsages.remove(ServiceType.DATA);
            Json usage = new Json();
            usage.put("usage", oldMess.message.toEvent());
            context.eventBus.post(context, "Vaaduka.UsageProcessingFinished.eventId", usage);
            logBalanceStatus(usage);
            context.log.info("{} removing completed from stack due to sim switch", ServiceType.DATA);
          }
        }

        // Records a data usage for the SIM just left, stamped now. E.g. MOBILE on serial A
        // followed by WIFI adds a DATA usage for A.
        DeductionBuilder builder = new DeductionBuilder();
        builder.setBase(lastSerial, context.date.getTime(), true, VaadukaType.USAGE, ServiceType.DATA);
        addUsage( builder.build() );
      }
      break;

      case "Accessibility.BalanceMessage.EventId": {
        kickOldMessages();
        String ussd = data.optString("ussd", null);

        // A balance message during a live call or SMS is deferred. A newer one overwrites the
        // pending text and time, and a 10000 ms ussdTask timeout is set.
        if( callCount == 0 && smsLive == false ) {
          parseUssd(ussd, context.date.getTime());
        } else {
          pendingUssd = ussd;
          pendingUssdTime = context.date.getTime();
          ussdTimeoutId = context.asyncBus.setTimeout( context, this, "ussdTask", 10000);
        }
      }
      break;

      case "Doorsanchar.SancharEventStarted.EventId":
        String event = data.optString("typeOfEvent", null);
        if( context.string.equals( event, "CALL")) {
          this.callCount++;
        } else if( context.string.equals( event, "SMS")) {
          this.smsLive = true;
        }
        break;

      case "Doorsanchar.SancharEventFlushed.EventId":
        event = data.optString("typeOfEvent", null);
        if( context.string.equals( event, "CALL")) {
          // A flush clears every counted call at once instead of decrementing.
          this.callCount = 0;
        } else if( context.string.equals( event, "SMS")) {
          this.smsLive = false;
        }
        break;

      case "Accessibility.TopApp.EventId": {
        String pkg = data.optString( "pkg", "");
        // When this app comes to the front, expired usages are dropped now and again 60000 ms
        // later through kickTask.
        if( context.string.equals(pkg, context.app.getContext().getPackageName())) {
          kickOldMessages();
          kickTimeoutId = context.asyncBus.setTimeout(context, this, "kickTask", 60000);
        }
      }
      break;
    }
  }

  private void onResponse(int reqId, ResponseCode resCode, Json data) {

    context.log.trace("task completed lastUssd:{} ussdTime:{} completed", pendingUssd, pendingUssdTime,
                                                                          context.collection.toString(this.activeUsages.values()));

    // The blank check stops a message that addUsage already parsed from being parsed again when
    // its timeout fires.
    if( this.ussdTimeoutId == reqId && resCode == ResponseCode._SUCCESS_  &&
          context.string.isNotBlank( this.pendingUssd ) ) {

      parseUssd(this.pendingUssd, this.pendingUssdTime);
      this.pendingUssd = null;
      this.pendingUssdTime = 0;
    } else if( kickTimeoutId == reqId ) {
      kickOldMessages();
    }
  }

  private JsonArray getRecentUsages() {

    kickOldMessages();

    JsonArray recentUsages = new JsonArray();

    // If the last network event shows mobile data but nothing is tracked for data, a data usage
    // for that event's serial is created now so the parser has something to match.
    if(!activeUsages.containsKey( ServiceType.DATA ) && pastUsages.size() == 0 && lastInternetEvent != null &&
          lastInternetEvent.opt("netType") == ConnectionType.MOBILE) {
      String curSimSerial = lastInternetEvent.getString("serial");
      DeductionBuilder builder = new DeductionBuilder();
      VaadukaEvent vaadukaMessage = builder.setBase(curSimSerial, context.date.getTime(), true,
                                                VaadukaType.USAGE, ServiceType.DATA).build();
      activeUsages.put( vaadukaMessage.getSubType(), new StackMessage( this, vaadukaMessage));
    }

    for( StackMessage stackMessage: (Collection<StackMessage>) this.activeUsages.values() ) {
      // While displaced data usages remain, the active DATA usage is not offered to the parser.
      if( pastUsages.size() > 0 && stackMessage.message.getSubType() == ServiceType.DATA ) continue;

      recentUsages.add( stackMessage.message.toRecentUsage());
    }

    context.log.trace("recUsage:{}", recentUsages);

    return recentUsages;
  }

  private void removeCompleted(long timeStamp) {

    for( StackMessage stackMessage: (Collection<StackMessage>) this.activeUsages.values() ) {
      if( stackMessage.message.getEventTs() != timeStamp )  continue;

      context.log.info("{} removing completed from stack", stackMessage.message.getSubType());
      // Removal is by subtype and the method returns at once, so the loop never advances over the
      // changed map.
      stackMessage = (StackMessage) this.activeUsages.remove( stackMessage.message.getSubType());
      VaadukaEvent event = stackMessage.message;
      Json parsedRes = new Json();
      parsedRes.put("usage", event.toEvent());
      context.eventBus.post(context, "Vaaduka.UsageProcessingFinished.eventId", parsedRes);
      logBalanceStatus(parsedRes);
      return;
    }

    // Reached only when no active usage has this exact timestamp.
    throw new ResponseBugException("Completed entry missing from stack:" + timeStamp);
  }

  /**
   * Explicit iterators let expired entries be removed while looping. Each one removed, from the
   * active map or from pastUsages, is posted and logged.
   */
  private void kickOldMessages() {

    for (Iterator iterator = activeUsages.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      StackMessage stackMessage = (StackMessage) entry.getValue();

      if( stackMessage.isExpired()) {
        context.log.info("kicking old messages from completed " + stackMessage.message.getSubType());
        iterator.remove();
        Json parsedRes = new Json();
        parsedRes.put("usage", stackMessage.message.toEvent());
        context.eventBus.post(context, "Vaaduka.UsageProcessingFinished.eventId", parsedRes);
        logBalanceStatus(parsedRes);
      }
    }

    for( Iterator iterator = pastUsages.iterator(); iterator.hasNext();) {
      StackMessage stackMessage = (StackMessage) iterator.next();

      if( stackMessage.isExpired()) {
        context.log.info("kicking past old messages from completed " + stackMessage.message.getSubType());
        iterator.remove();
        Json parsedRes = new Json();
        parsedRes.put("usage", stackMessage.message.toEvent());
        context.eventBus.post(context, "Vaaduka.UsageProcessingFinished.eventId", parsedRes);
        logBalanceStatus(parsedRes);
      }
    }
  }

  /**
   * Logs bm_status only for monetary CALL usages. valueType is parsed when the value was parsed.
   * Otherwise it is the last error's type if that error is newer than the usage, else missed, with
   * acc_status on or off. E.g. usage eventTs 1000 and lastError eventTs 1500 with res_null give
   * valueType res_null. A usage without eventTs reads as Long.MIN_VALUE, so any recorded error
   * counts as newer.
   */
  private void logBalanceStatus(Json parsedJson) {
    Json usage = parsedJson.optJson("usage");

    ServiceType service = (ServiceType) usage.opt("subType");
    boolean isMonetary = usage.optBoolean("monetary", false);

    ValueSource source = (ValueSource) usage.opt("valueType");
    Long ts = usage.optLong("eventTs", Long.MIN_VALUE);
    Bundle params = new Bundle();

    if( service == ServiceType.CALL && isMonetary ) {
      if( source != null && source == ValueSource.PARSED ) {
        params.putString("valueType", source.toString().toLowerCase());
      } else {
        Long errorTs = lastError.optLong( "eventTs", Long.MIN_VALUE);
        String error = lastError.optString("errorType", "");

        if( errorTs != Long.MIN_VALUE && errorTs > ts ) {
          params.putString("valueType", error.toLowerCase());
        } else {
          params.putString("valueType", "missed");
          params.putString("acc_status", context.android.isAccServiceEnabled() ? "on" : "off");
        }
      }
      context.ad.analytics.logEvent("bm_status", params);
    }
  }

  private void parseUssd(String ussd, long time) {
    // Gathers every account of every active SIM, tagged with operator, circle and serial, as input
    // for the parser.
    JsonArray activeUssd = new JsonArray();
    JsonArray recentUsages = getRecentUsages();
    List<SimModel> simModels = SimManager.getInstance().getActiveSimModels();
    for(SimModel model: simModels) {
      for (VaadukaAccount account: (Collection<VaadukaAccount>) model.getAccounts()) {
        activeUssd.add( account.toOperatorJson(model.getOperator(), model.getCircle(), model.getSerial()));
      }
    }
    Json res = context.ad.master.getParser().parse( ussd, recentUsages.toJSONArray(), activeUssd.toJSONArray());

    // A null parse is recorded in lastError as res_null so logBalanceStatus can report it; nothing
    // else happens.
    if( res == null ) {
      lastError.put("eventTs", context.date.getTime());
      lastError.put("errorType", "res_null");
      context.dataBug("PARSER_RETURNED_NULL", "ussd:{} recentUsages:{} accounts:{}", ussd, recentUsages, activeUssd);
      return;
    }

    context.log.trace("Parse Result: {}", res);
    ParseResult parseResult = ParseResult.fromResponse(res, ParseSource.USSD_MSG);
    context.log.trace("Parse Result error: {}", parseResult.getStatus());

    // Any status other than SUCCESS or LOW_CONFIDENCE is stored in lastError and ends the parse
    // here.
    if( parseResult.getStatus() != ParseStatus.SUCCESS && parseResult.getStatus() != ParseStatus.LOW_CONFIDENCE ) {
      lastError.put("eventTs", context.date.getTime());
      lastError.put("errorType", parseResult.getStatus().code);
      return;
    }

    switch ( parseResult.getStatus()) {

      case INVALID_MSG:
        context.log.warn("Invalid msg");
      default: {
        SampleUssd sampleUssd = SampleUssd.getNewInstance(ussd, recentUsages, activeUssd, null, parseResult);
        if(sampleUssd != null) context.beam.sendOfflineRequest("BM_SUBMIT", sampleUssd.getData());
        if( recentUsages.size() == 1 && recentUsages.opt(0, null) != null) {
          Json usage = (Json) recentUsages.get( 0 );
          long tsVal = usage.optLong("ts", 0);

          VaadukaEvent event = findUsageByTs(tsVal);
          if( event.getSubType() != ServiceType.DATA )
            event.setParseResultUsage(ussd, recentUsages, activeUssd, parseResult, time);

          removeCompleted(tsVal);
        }
      }
      break;

      case INVALID_USSD:
      case IGNORE_USSD:
        context.log.trace( "Ignoring ussd {}", parseResult.getStatus().code);
      break;

      case LOW_CONFIDENCE:
      case SUCCESS:

        // Without a timestamp the result cannot be matched to a usage and is dropped.
        if( parseResult.getTimestamp() != null ) {
          long tsValue = parseResult.getTimestamp().longValue();
          VaadukaEvent vEvent = findUsageByTs(tsValue);

          // Data usages need a charged account. A rupee account with a positive deduction gets
          // insert called and goes on to attach the result. A missing account reports a data bug
          // and only finishes the usage.
          if (vEvent.getSubType() == ServiceType.DATA) {
            VaadukaAccount account = parseResult.findAccount(ServiceType.DATA);
            if (account == null) {
              context.dataBug("DEDUCTION_ACCOUNT_MISSING", "ussd:{} res:{} recentUsages:{} accounts:{}", ussd, res, recentUsages, activeUssd);
              removeCompleted(tsValue);
              break;
            }

            Double deduction = account.getDeduction();
            if (account.getAccountType().isRupeeAccount && deduction != null && deduction > 0) {
              vEvent.insert();
            } else {
              // no positive rupee deduction: refresh the sim's accounts from the parse result
              SimModel simModel = SimManager.getInstance().findSimModel( vEvent.getSimSerial());
              simModel.setAccounts(parseResult.getAccounts().values(), true);
              simModel.setPostpaid(false);
              simModel.save();
              removeCompleted( tsValue );
              break;
            }
          }
          // Non-data usages and charged data usages get the parse result attached before
          // removeCompleted posts them.
          vEvent.setParseResultUsage(ussd, recentUsages, activeUssd, parseResult, time);

          removeCompleted(tsValue);
        }
      break;
    }
  }
}
