/*
 * Routes each message this handler receives by type. A HandshakeConfig message registers the
 * sender's reply messenger, sends back a snapshot of the app's initial state under the same
 * message code, and passes the request on to the ad layer. An ApiRequest carries a component name,
 * an api name, an async id and an args Json; a switch on the component name and an if-chain on the
 * api name call a manager reached through BridgeServer's run context. Most branches answer at once
 * through asyncBus.done with the async id, a response code and a Json body. Branches that pass the
 * async id to the manager and return early leave the answer to that manager. Every other message
 * type goes to BridgeHandler's own dispatch.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Pair;

import in.zalridor.bi.app.BridgeServer;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

/**
 * Final subclass of BridgeHandler whose one override covers the handshake and the component API
 * calls and hands all other message types back to the base class.
 */
public final class ApiMessageHandler extends BridgeHandler {

    /**
     * Reads BridgeServer.getServer() twice, for the messenger collector and the component id, so
     * the server must already be set up before this constructor runs; the logger is passed to the
     * base class unchanged.
     */
    public ApiMessageHandler(MuEnvironment logger) {
        super(logger, BridgeServer.getServer().MESSENGER_COLLECTOR, BridgeServer.getServer().compId);
    }

    /**
     * Called with the decoded message type, the Json payload (may be null) and the raw Message;
     * replies go out through the server's sendMessage or the run context's asyncBus, never as a
     * return value.
     */
    @Override
    void dispatch(MessageType messageType, Json data, Message msg) {
        switch (messageType) {
            // The handshake sets the reply messenger before calling sendMessage; if the order were
            // reversed, the reply could go out before the server knows where to send it.
            case HandshakeConfig: {
                // The handshake case never checks data for null; that check applies only to
                // ApiRequest below.
                BridgeServer.getRunContext().log.debug("Received handShakeConfig req");
                BridgeServer.getServer().setClientMessenger(msg.replyTo); // Replies go back to the sender's messenger
                // The run context's app must be an AppStateManager; any other type makes this cast
                // throw ClassCastException before a reply is sent.
                AppStateManager app = (AppStateManager) BridgeServer.getRunContext().app;
                Json json = new Json();
                // The snapshot is taken when the handshake arrives and sent under the single key
                // "initState".
                json.put("initState", app.snapshotInitState());
                // The reply reuses HandshakeConfig's own what code, so the client tells the reply
                // apart from other messages by that code.
                BridgeServer.getServer().sendMessage(MessageType.HandshakeConfig.what, json);
                // A fresh Json is used because the previous one was already handed to sendMessage.
                // The raw request data and the Message itself are forwarded to requestHandshakePayload.
                json = new Json();
                json.put("data", data);
                json.put("msg", msg);
                // Runs after the initState reply is sent, so the client has its initial state
                // before the ad layer starts its own handshake work with the raw data and Message.
                BridgeServer.getRunContext().ad.requestHandshakePayload(json);
                break;
            }
            // API calls: each request names a component and an api, and the async id in the
            // payload is the key every answer goes back under.
            case ApiRequest: {
                // With no payload there is no async id to answer, so the request is only logged
                // and dropped without any asyncBus reply.
                if (data == null) {
                    BridgeServer.getRunContext().log.warn("invalid message");
                    return;
                }

                // Missing fields get these defaults: compName and api become null, and asyncId
                // becomes Integer.MIN_VALUE, which is still passed on to managers and asyncBus as
                // an ordinary id.
                String compName = data.optString("compName", null);
                String api = data.optString("api", null);
                int asyncReqId = data.optInt("asyncId", Integer.MIN_VALUE);
                // args is read once here and shared by every branch below; each branch reads its
                // own keys from it.
                Json args = data.optNewJson("args");
                // respArgs starts empty and is shared by the component blocks; branches that put
                // nothing into it still answer with this empty Json.
                Json respArgs = new Json();
                // reqValid starts true, and only branches that call a manager returning boolean or
                // meet an unknown api change it; blocks without a shared done call ignore it.
                boolean reqValid = true;

                // There is no default case, so an unknown component name matches nothing, reaches
                // the outer break and sends no reply for the async id.
                switch (compName) {
                    // None of the Beam branches calls asyncBus.done here; the two branches that
                    // pass asyncReqId leave the answer to the beam manager, and an unknown api
                    // does nothing.
                    case "Beam": {
                        // ServerApi and RequestJson are read before the api is matched because all
                        // three Beam calls take the same two values.
                        String serverApi = args.optString("ServerApi", null);
                        Json requestJson = args.optJson("RequestJson");
                        if (BridgeServer.getRunContext().string.equals(api, "sendOnlineRequest")) {
                            BridgeServer.getRunContext().beam.sendOnlineRequest(asyncReqId, serverApi, requestJson);
                        } else if (BridgeServer.getRunContext().string.equals(api, "sendOfflineRequestWithAck")) {
                            BridgeServer.getRunContext().beam.sendOfflineRequestWithAck(asyncReqId, serverApi, requestJson);
                        } else if (BridgeServer.getRunContext().string.equals(api, "sendOfflineRequest")) {
                            // Unlike the other two Beam calls, sendOfflineRequest gets no async
                            // id, so the beam manager cannot answer this request by id.
                            BridgeServer.getRunContext().beam.sendOfflineRequest(serverApi, requestJson);
                        }
                        break;
                    }
                    // Vaaduka reads its common fields up front with sentinel defaults:
                    // Long.MIN_VALUE for expiry and eventTs and -Double.MAX_VALUE for packSize. A
                    // missing key reaches the manager as that sentinel; for example,
                    // setAccountExpiry with no "expiry" key gets Long.MIN_VALUE.
                    case "Vaaduka": {
                        String simSerial = args.optString("simSerial", null);
                        String fieldName = args.optString("fieldName", null);
                        String accntKey = args.optString("accountKey", null);
                        // value is the raw object under "data", of whatever type the client put
                        // there; only setSim uses it.
                        Object value = args.opt("data");
                        long expiry = args.optLong("expiry", Long.MIN_VALUE);
                        long eventTs = args.optLong("eventTs", Long.MIN_VALUE);
                        double packSize = args.optDouble("packSize", -Double.MAX_VALUE);
                        // Each matched api either fills respArgs and keeps reqValid true, or
                        // copies the manager's boolean into reqValid; both routes end at the
                        // single done call at the end of this block.
                        if (BridgeServer.getRunContext().string.equals(api, "getVaadukaEntriesForDay")) {
                            // dateStamp is read only for this api, since no other Vaaduka call
                            // takes it.
                            String dateStamp = args.optString("dateStamp", null);
                            List vaadukaEntries = BridgeServer.getRunContext().ad.vaaduka.getVaadukaEntriesForDay(simSerial, dateStamp);
                            // The manager's list is put into respArgs as is, under "entries".
                            respArgs.put("entries", vaadukaEntries);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "removeAllAccounts")) {
                            // removeAllAccounts returns nothing, so this branch always answers
                            // _SUCCESS_.
                            BridgeServer.getRunContext().ad.vaaduka.removeAllAccounts(simSerial);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "setSim")) {
                            // setSim returns false to turn the answer into _CLIENT_ERROR_; the
                            // body is still the empty respArgs.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.setSim(simSerial, fieldName, value);
                        } else if (BridgeServer.getRunContext().string.equals(api, "removeAccount")) {
                            // A false result from removeAccount makes the answer _CLIENT_ERROR_.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.removeAccount(simSerial, accntKey);
                        } else if (BridgeServer.getRunContext().string.equals(api, "deleteVaadukaEntry")) {
                            // The entry to delete is found by sim serial and its eventTs; a
                            // missing eventTs is passed as Long.MIN_VALUE.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.deleteVaadukaEntry(simSerial, eventTs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "editVaadukaEntry")) {
                            // args.opt returns the stored object, so "vaadukaType" and "subType"
                            // must hold the enum values themselves; any other type stored there
                            // makes these casts throw ClassCastException.
                            VaadukaType vaadukaType = (VaadukaType) args.opt("vaadukaType");
                            ServiceType subType = (ServiceType) args.opt("subType");
                            // value1 and price default to -1 when absent, so the editor receives
                            // -1 instead of a missing value.
                            double value1 = args.optDouble("value", -1);
                            double price = args.optDouble("price", -1);
                            String serviceName = args.optString("serviceName", null);
                            // editVaadukaEntry also gets the shared expiry read at the top of the
                            // block, which is Long.MIN_VALUE if the request has none.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.editVaadukaEntry(simSerial, eventTs, vaadukaType, subType,
                                    value1, price, expiry, serviceName);
                        } else if (BridgeServer.getRunContext().string.equals(api, "sendBill")) {
                            // sendBill gets asyncReqId and the block returns at once, skipping the
                            // shared done call, so the answer for this id comes from sendBill;
                            // startTs defaults to Long.MIN_VALUE and emailId to null.
                            BridgeServer.getRunContext().ad.vaaduka.sendBill(asyncReqId, args.getString("simSerial"), args.optLong("startTs", Long.MIN_VALUE), args.optString("emailId", null));
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getMainUsagesSinceLastParsed")) {
                            // The sim serial is read again here with the same null default as the
                            // shared simSerial, and the int count goes out under
                            // "mainUsagesSinceLastParsed".
                            int mainUsageSinceLastParsed = BridgeServer.getRunContext().ad.vaaduka.getMainUsagesSinceLastParsed(args.optString("simSerial", null));
                            respArgs.put("mainUsagesSinceLastParsed", mainUsageSinceLastParsed);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "setAccountExpiry")) {
                            // A missing "expiry" reaches setAccountExpiry as Long.MIN_VALUE; its
                            // boolean result decides the response code.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.setAccountExpiry(simSerial, accntKey, expiry);
                        } else if (BridgeServer.getRunContext().string.equals(api, "setAccountPackSize")) {
                            // A missing "packSize" reaches setAccountPackSize as
                            // -Double.MAX_VALUE.
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.setAccountPackSize(simSerial, accntKey, packSize);
                        } else if (BridgeServer.getRunContext().string.equals(api, "validIndianMncSims")) {
                            // The input array is read with getJsonArray, and the filtered array
                            // the manager returns goes back under the same "simSerials" key.
                            JsonArray simSerials = args.getJsonArray("simSerials");
                            JsonArray validSimSerials = BridgeServer.getRunContext().ad.vaaduka.validIndianMncSims(simSerials);
                            respArgs.put("simSerials", validSimSerials);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "registerSims")) {
                            JsonArray simSerials = args.getJsonArray("simSerials");
                            // Like sendBill, registerSims takes asyncReqId and answers the request
                            // itself, so the block returns before the shared done call.
                            BridgeServer.getRunContext().ad.vaaduka.registerSims(asyncReqId, simSerials);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "makePastUsages")) {
                            // makePastUsages is answered _SUCCESS_ with an empty respArgs.
                            BridgeServer.getRunContext().ad.vaaduka.makePastUsages(simSerial);
                            // makePastUsages returns nothing, so reqValid stays true whatever it
                            // does.
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "lastVaadukaEntryFromMain")) {
                            // The manager's Json goes back as is under "lastEntryFromMain".
                            Json lastEntryFromMain = BridgeServer.getRunContext().ad.vaaduka.getLastVaadukaEntryFromMain(simSerial);
                            respArgs.put("lastEntryFromMain", lastEntryFromMain);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getVaadukaSims")) {
                            // The list is put into respArgs unchanged under "simList".
                            List simList = BridgeServer.getRunContext().ad.vaaduka.getActiveVaadukaSimsJson();
                            respArgs.put("simList", simList);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getUiStateData")) {
                            // getUiStateData takes no arguments, so args has no bearing on this
                            // branch.
                            Json uiStateData = BridgeServer.getRunContext().ad.vaaduka.getUiStateData();
                            respArgs.put("uiStateData", uiStateData);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getActiveAccounts")) {
                            // Active accounts for the shared simSerial go back under "accounts".
                            JsonArray accounts = BridgeServer.getRunContext().ad.vaaduka.getActiveAccounts(simSerial);
                            respArgs.put("accounts", accounts);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getActiveAccountByType")) {
                            // "accountType" must hold an AccountType instance for this cast to
                            // succeed.
                            AccountType accountType = (AccountType) args.opt("accountType");
                            Json currentAccount = BridgeServer.getRunContext().ad.vaaduka.getActiveAccountByType(simSerial, accountType);
                            respArgs.put("account", currentAccount);
                            reqValid = true;
                        } else if (BridgeServer.getRunContext().string.equals(api, "addRateAccount")) {
                            String useSubtype = args.optString("useSubtype", null);
                            // The "rc" value defaults to 0, and addRateAccount's boolean result
                            // decides the response code.
                            int rcBb = args.optInt("rc", 0);
                            reqValid = BridgeServer.getRunContext().ad.vaaduka.addRateAccount(simSerial, useSubtype, expiry, rcBb);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getVaadukaMinSummByDays")) {
                            // days is read with getInt, unlike the opt reads with defaults used
                            // elsewhere in this block.
                            int days = args.getInt("days");
                            Json vaadukaMinSummaryByDays = BridgeServer.getRunContext().ad.vaaduka.getVaadukaMinSummaryByDays(simSerial, days);
                            respArgs.put("minSumm", vaadukaMinSummaryByDays);
                            reqValid = true;
                        } else {
                            // An api name matched by no branch gives _CLIENT_ERROR_ with the empty
                            // respArgs.
                            reqValid = false;
                        }
                        // Single answer point for every synchronous Vaaduka api; the response code
                        // comes only from reqValid, so a branch that leaves reqValid true always
                        // answers _SUCCESS_.
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId,
                                reqValid ? ResponseCode._SUCCESS_ : ResponseCode._CLIENT_ERROR_, respArgs);
                        return;
                    }
                    // argMap is shared by the branches that pass context to the ad layer:
                    // className and methodName are fixed, and extraInfo names the calling api, as
                    // in requestRegister and permissionsTaken.
                    case "GlobalUtil": {
                        Json argMap = new Json();
                        argMap.put("className", "BridgeServer");
                        argMap.put("methodName", "handleMessage");
                        // requestRegister, requestReLogin, requestSuggSync and
                        // getNayaUnreadMsgCount get asyncReqId and answer it themselves; the other
                        // branches call done here, and an unknown api sends nothing.
                        if (BridgeServer.getRunContext().string.equals(api, "requestRegister")) {
                            argMap.put("extraInfo", "RequestRegisterApi");
                            BridgeServer.getRunContext().ad.global.requestRegister(asyncReqId, argMap);
                        } else if (BridgeServer.getRunContext().string.equals(api, "requestReLogin")) {
                            // The id is boxed with Integer.valueOf, so requestReLogin gets an
                            // Integer object instead of an int.
                            BridgeServer.getRunContext().ad.global.requestReLogin(Integer.valueOf(asyncReqId));
                        } else if (BridgeServer.getRunContext().string.equals(api, "requestSuggSync")) {
                            BridgeServer.getRunContext().ad.global.requestSuggSync(Integer.valueOf(asyncReqId));
                        } else if (BridgeServer.getRunContext().string.equals(api, "permissionsTaken")) {
                            argMap.put("extraInfo", "PermissionsTakenApi");
                            // The || skips init when AdManager.isReady() is already true; for
                            // example, a second permissionsTaken after a successful start answers
                            // _SUCCESS_ without calling init again, while a first call answers
                            // according to what init returns.
                            reqValid = AdManager.isReady() || BridgeServer.getRunContext().ad.init(argMap);
                            // This branch answers with a fresh empty Json instead of the shared
                            // respArgs; the body is empty either way.
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, reqValid ? ResponseCode._SUCCESS_ : ResponseCode._CLIENT_ERROR_, new Json());
                        } else if (BridgeServer.getRunContext().string.equals(api, "sendTodayDaySummary")) {
                            // sendTodayDaySummary returns nothing, so the answer that follows is
                            // always _SUCCESS_.
                            BridgeServer.getRunContext().ad.global.sendTodayDaySummary();
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, new Json());
                        } else if (BridgeServer.getRunContext().string.equals(api, "resetApp")) {
                            // resetApp is called before the answer is sent, so the client sees
                            // _SUCCESS_ only after the reset call has returned.
                            BridgeServer.getRunContext().ad.resetApp();
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, new Json());
                        } else if (BridgeServer.getRunContext().string.equals(api, "setNayaFirstReadTS")) {
                            // The timestamp is read with getLong and stored through the global
                            // settings before the success reply.
                            long nayaFirstReadTS = args.getLong("nayaFirstReadTS");
                            BridgeServer.getRunContext().ad.global.getSettings().setFirstReadTS(nayaFirstReadTS);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, new Json());
                        } else if (BridgeServer.getRunContext().string.equals(api, "setNayaLastSeenPubTS")) {
                            // Same pattern as nayaFirstReadTS: read, store through settings, then
                            // answer _SUCCESS_.
                            long nayaLastSeenPubTS = args.getLong("nayaLastSeenPubTS");
                            BridgeServer.getRunContext().ad.global.getSettings().setLastSeenPubTS(nayaLastSeenPubTS);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, new Json());
                        } else if (BridgeServer.getRunContext().string.equals(api, "getNayaUnreadMsgCount")) {
                            BridgeServer.getRunContext().ad.global.getNayaUnreadMsgCount(asyncReqId);
                        } else if (BridgeServer.getRunContext().string.equals(api, "reqNayaNoti")) {
                            // requestNayaNotification takes no arguments; the reply only confirms
                            // that the call returned.
                            BridgeServer.getRunContext().ad.global.requestNayaNotification();
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, new Json());
                        }
                        break;
                    }
                    // DataMeter answers with the manager's Json itself instead of respArgs, and
                    // every path, including an unknown api, answers _SUCCESS_.
                    case "DataMeter": {
                        String simSerial = args.optString("simSerial", null);
                        String dateStamp = args.optString("dateStamp", null);
                        // Starts as an empty Json so that makeDummyDataEntries and unknown api
                        // names still send a non-null body.
                        Json dataMeterByApiCall = new Json();
                        if (BridgeServer.getRunContext().string.equals(api, "getDayWiseData")) {
                            // getDayWiseData uses only the sim serial; the dateStamp read above is
                            // ignored here.
                            dataMeterByApiCall = BridgeServer.getRunContext().ad.dataMeter.getDayWiseData(simSerial);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getAppWiseUsageForDay")) {
                            dataMeterByApiCall = BridgeServer.getRunContext().ad.dataMeter.getAppWiseUsageForDay(simSerial, dateStamp);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getDataUsageForDay")) {
                            dataMeterByApiCall = BridgeServer.getRunContext().ad.dataMeter.getDataUsageForDay(simSerial, dateStamp);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getLiveData")) {
                            // getLiveData is called with null as its second argument whatever the
                            // request holds.
                            dataMeterByApiCall = BridgeServer.getRunContext().ad.dataMeter.getLiveData(simSerial, null);
                        } else if (BridgeServer.getRunContext().string.equals(api, "makeDummyDataEntries")) {
                            // days defaults to 30 when absent; for example, a request with no
                            // "days" key writes 30 days of entries for the sim.
                            int days = args.optInt("days", 30);
                            BridgeServer.getRunContext().ad.dataMeter.makeDummyDataEntries(simSerial, days);
                        }
                        // The response code here is always _SUCCESS_; any error from the calls
                        // above would have to show in the returned Json itself.
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, dataMeterByApiCall);
                        break;
                    }
                    case "AppMonitor": {
                        // Starts empty, so an api other than getAppName answers _SUCCESS_ with an
                        // empty body.
                        Json applicationName = new Json();
                        if (BridgeServer.getRunContext().string.equals(api, "getAppName")) {
                            // pkgName is read with getString, and the resolved name goes back
                            // under "appName".
                            String pkgName = args.getString("pkgName");
                            String appName = BridgeServer.getRunContext().ad.appMonitor.getAppName(pkgName);
                            applicationName.put("appName", appName);
                        }
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, applicationName);
                        break;
                    }
                    case "DoorSanchar": {
                        // Every DoorSanchar branch writes into respArgs, and a single _SUCCESS_
                        // answer at the end covers all of them, including sendSms and unknown api
                        // names, which leave the body empty.
                        if (BridgeServer.getRunContext().string.equals(api, "hasTwoSlots")) {
                            respArgs.put("hasTwoSlots", BridgeServer.getRunContext().ad.doorsanchar.hasTwoSlots());
                        } else if (BridgeServer.getRunContext().string.equals(api, "rawEntriesFromCallLog")) {
                            String simSerial = args.optString("simSerial", null);
                            // noOfEntries defaults to 0 when absent and is passed to the manager
                            // as is.
                            int noOfEntries = args.optInt("noOfEntries", 0);
                            JsonArray rawEntriesFromCallLog = BridgeServer.getRunContext().ad.doorsanchar.rawEntriesFromCallLog(simSerial, noOfEntries);
                            respArgs.put("rawEntriesFromCallLog", rawEntriesFromCallLog);
                        } else if (BridgeServer.getRunContext().string.equals(api, "faultyCallDuration")) {
                            respArgs.put("faultyCallDuration", BridgeServer.getRunContext().ad.doorsanchar.faultyCallDuration());
                        } else if (BridgeServer.getRunContext().string.equals(api, "entriesFromCallLog")) {
                            // fpnDone defaults to false, and the sim serial here is read with
                            // getString instead of the null-default opt used in
                            // rawEntriesFromCallLog.
                            JsonArray callLogEntries = BridgeServer.getRunContext().ad.doorsanchar.getCallLogEntries(args.getString("simSerial"), args.optInt("noOfEntries", 0), args.optBoolean("fpnDone", false));
                            respArgs.put("entriesFromCallLog", callLogEntries);
                        } else if (BridgeServer.getRunContext().string.equals(api, "callAllowed")) {
                            // The boolean from isCallAllowed goes back under "callAllowed".
                            respArgs.put("callAllowed", BridgeServer.getRunContext().ad.doorsanchar.isCallAllowed(args.getString("simSerial")));
                        } else if (BridgeServer.getRunContext().string.equals(api, "sendSms")) {
                            // sendSms returns nothing, so the answer carries no result for it.
                            BridgeServer.getRunContext().ad.doorsanchar.sendSms(args.getString("simSerial"));
                        }
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        break;
                    }
                    case "People": {
                        // Each People branch sends its own _SUCCESS_ answer, and there is no final
                        // answer, so an unknown api sends no reply.
                        if (BridgeServer.getRunContext().string.equals(api, "initConnection")) {
                            // The number from args is added as a principal before the success
                            // reply, with an empty body.
                            BridgeServer.getRunContext().ad.people.addPrincipal(args.getString("number"));
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "reminderStatus")) {
                            // The reminder status is the only value this block puts in respArgs.
                            respArgs.put("reminderStatus", BridgeServer.getRunContext().ad.people.getReminderStatus());
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "deletePrincipal")) {
                            BridgeServer.getRunContext().ad.people.deletePrincipal();
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "delLatestRemAtPrinc")) {
                            // The reminder to dismiss is named by the "pk" field, read with
                            // getString.
                            BridgeServer.getRunContext().ad.people.dismissReminderAtPrincipal(args.getString("pk"));
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        }
                        break;
                    }
                    case "UssdManager": {
                        // Each UssdManager branch answers for itself, and an unknown api sends no
                        // reply; prepaid defaults to true and the text fields to null.
                        if (BridgeServer.getRunContext().string.equals(api, "getUssdPullEntries")) {
                            JsonArray ussdPullEntries = BridgeServer.getRunContext().ad.ussdManager.getUssdPullEntries(
                                    args.optBoolean("prepaid", true),
                                    args.optString("operator", null),
                                    args.optString("circle", null),
                                    args.optString("accountType", null),
                                    args.optStringList("subtypes"));
                            respArgs.put("Entries", ussdPullEntries);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "PlaybackRequest")) {
                            // The manager returns a string, and the answer is _SUCCESS_ whatever
                            // that string holds, so the client reads "callError" to learn whether
                            // the request went through.
                            String callError = BridgeServer.getRunContext().ad.ussdManager.requestPlayback(
                                    args.optString("simSerial", null),
                                    args.optString("accountType", null),
                                    args.optStringList("subtypes"),
                                    args.optJson("ussdPullEntry")
                                    );
                            respArgs.put("callError", callError);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        } else if (BridgeServer.getRunContext().string.equals(api, "RecordingRequest")) {
                            // Same result pattern as PlaybackRequest: the returned callError
                            // string goes back with _SUCCESS_.
                            String callError = BridgeServer.getRunContext().ad.ussdManager.requestRecording(
                                    args.optString("simSerial", null),
                                    args.optBoolean("prepaid", true),
                                    args.optString("operator", null),
                                    args.optString("circle", null),
                                    args.optString("accountType", null),
                                    args.optString("ussdCode", null)
                                    );
                            respArgs.put("callError", callError);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        } else if (BridgeServer.getRunContext().string.equals(api, "getUssdPullEntry")) {

                            // One entry is looked up by its "pullEntryKey" and returned under
                            // "Entry".
                            Json entry = BridgeServer.getRunContext().ad.ussdManager.getUssdPullEntry(args.optString("pullEntryKey", null));
                            respArgs.put("Entry", entry);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        } else if (BridgeServer.getRunContext().string.equals(api, "getPostpaidEntry")) {

                            // Looked up by operator, circle and typeOfBill, all defaulting to null
                            // when absent.
                            Json entry = BridgeServer.getRunContext().ad.ussdManager.getPostpaidEntry(
                                    args.optString("operator", null),
                                    args.optString("circle", null),
                                    args.optString("typeOfBill", null));
                            respArgs.put("Entry", entry);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        } else if ((BridgeServer.getRunContext().string.equals(api, "dialUssdCode"))) {

                            // dialUssdCode reports its outcome through the returned callError
                            // string, not through the response code.
                            String callError = BridgeServer.getRunContext().ad.ussdManager.dialUssdCode(
                                    args.optString("simSerial", null),
                                    args.optString("ussdCode", null));
                            respArgs.put("callError", callError);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        } else if ((BridgeServer.getRunContext().string.equals(api, "addUserPostPaidEntry"))) {

                            // addUserPostPaidEntry returns nothing, so the answer is an empty
                            // success.
                            BridgeServer.getRunContext().ad.ussdManager.addUserPostPaidEntry(
                                    args.optString("simSerial", null),
                                    args.optString("typeOfBill", null),
                                    args.optString("number", null));
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);

                        }
                        break;
                    }
                    case "Alert": {
                        // Alert fields are read once before the api is matched: a missing
                        // "dataThreshold" becomes 0 and a missing "userPref" becomes true, so
                        // setUserPref without "userPref" switches the group's preference on.
                        String group = args.optString("group", null);
                        String id = args.optString("id", null);
                        int threshold = args.optInt("dataThreshold", 0);
                        boolean userPref = args.optBoolean("userPref", true);
                        // Each Alert branch answers for itself, and an unknown api sends no reply.
                        if (BridgeServer.getRunContext().string.equals(api, "getClientAlertGroups")) {
                            Json clientAlertGroups = BridgeServer.getRunContext().ad.alertManager.getClientAlertGroups();
                            respArgs.put("clientAlertGroups", clientAlertGroups);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "setUserPref")) {
                            BridgeServer.getRunContext().ad.alertManager.setUserPref(group, userPref);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "dismiss")) {
                            // Dismisses the alert named by "id", null if absent.
                            BridgeServer.getRunContext().ad.alertManager.dismiss(id);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getDataThreshold")) {
                            int dataThreshold = BridgeServer.getRunContext().ad.alertManager.getDataThreshold();
                            respArgs.put("dataThreshold", dataThreshold);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        } else if (BridgeServer.getRunContext().string.equals(api, "setDataThreshold")) {
                            // The threshold is echoed back in respArgs as sent, not read back from
                            // the manager; for example, a request for 500 answers with
                            // dataThreshold 500.
                            BridgeServer.getRunContext().ad.alertManager.setDataThreshold(threshold);
                            respArgs.put("dataThreshold", threshold);
                            BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        }
                        break;
                    }
                    case "RechargeMonitor": {
                        // RechargeMonitor answers synchronous branches through the shared done
                        // call at the end, while branches that pass asyncReqId and return leave
                        // the answer to the recharge manager.
                        if (BridgeServer.getRunContext().string.equals(api, "getPlanById")) {
                            String simSerial = args.optString("simSerial", null);
                            // planId is read as a Json object with optNewJson and used with the
                            // sim serial to find the plan.
                            Json planId = args.optNewJson("planId");
                            Json plan = BridgeServer.getRunContext().ad.rechargeMonitor.getRechargeJsonByPlanId(simSerial, planId);
                            respArgs.put("plan", plan);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPartners")) {
                            // respArgs is replaced entirely by the manager's Json, so whatever the
                            // manager returns becomes the whole response body.
                            respArgs = BridgeServer.getRunContext().ad.rechargeMonitor.getPartners();
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlansByTag")) {
                            // tagName, op and cr are read with getString, while simSerial is
                            // optional and defaults to null.
                            String tagName = args.getString("tagName");
                            String opr = args.getString("op");
                            String cir = args.getString("cr");
                            String simSerial = args.optString("simSerial", null);
                            Json taggedPlans = BridgeServer.getRunContext().ad.rechargeMonitor.getPlansByTag(tagName, opr, cir, simSerial);
                            respArgs.put("taggedPlans", taggedPlans);
                        } else if (BridgeServer.getRunContext().string.equals(api, "createRechargeEntry")) {
                            String number = args.getString("number");
                            String op = args.getString("op");
                            String cr = args.getString("cr");
                            String partnerId = args.optString("partnerId", null);
                            // amount defaults to Integer.MIN_VALUE, and createRechargeEntry's
                            // boolean result decides whether the answer is _SUCCESS_ or
                            // _CLIENT_ERROR_.
                            int amount = args.optInt("amount", Integer.MIN_VALUE);
                            Json partnerData = args.optJson("planId");
                            Json prepaidPlan = args.optJson("planJson");
                            String invocationMode = args.optString("invocationMode", null);
                            boolean onlineProviderList = args.optBoolean("qr", false);
                            reqValid = BridgeServer.getRunContext().ad.rechargeMonitor.createRechargeEntry(number, op, cr, partnerId,
                                    amount, partnerData, prepaidPlan, invocationMode, onlineProviderList);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlanValidity")) {
                            String simSerial = args.optString("simSerial", null);
                            Json planId = args.optNewJson("planId");
                            String planText = args.optString("planText", null);
                            // validity defaults to -1, and the Json the manager returns replaces
                            // respArgs as the whole response body.
                            long ts = args.optLong("validity", -1L);
                            respArgs = BridgeServer.getRunContext().ad.rechargeMonitor.getPlanValidity(simSerial,planId,planText,ts);
                        } else if (BridgeServer.getRunContext().string.equals(api, "setBrowsing")) {
                            // setBrowsing takes no arguments; its boolean decides the response
                            // code.
                            reqValid = BridgeServer.getRunContext().ad.rechargeMonitor.setBrowsing();
                        } else if (BridgeServer.getRunContext().string.equals(api, "readSmsLog")) {
                            // readOldSms answers asyncReqId itself with the reading's progress.
                            BridgeServer.getRunContext().ad.rechargeMonitor.readOldSms(asyncReqId);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "shouldReadSms")) {
                            // The boolean goes back under the key "shouldReadSmsBoolean".
                            boolean shouldReadSms = BridgeServer.getRunContext().ad.rechargeMonitor.shouldReadSms();
                            respArgs.put("shouldReadSmsBoolean", shouldReadSms);
                        }  else if (BridgeServer.getRunContext().string.equals(api, "getOpCrs")) {
                            // Like getPartners, the manager's Json replaces respArgs entirely.
                            respArgs = BridgeServer.getRunContext().ad.rechargeMonitor.getOpCrs();
                        } else if (BridgeServer.getRunContext().string.equals(api, "getOrderId")) {
                            // amount defaults to 100 when absent; getOrderId answers asyncReqId
                            // itself, so this branch returns before the shared done call.
                            int amount = args.optInt("amount", 100);
                            BridgeServer.getRunContext().ad.rechargeMonitor.getOrderId(asyncReqId, amount);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "callICICIServer")) {
                            // All four fields default to null and are passed with asyncReqId to a
                            // manager call that answers the request itself.
                            String oprId = args.optString("oprId", null);
                            String inputStr = args.optString("inputStr", null);
                            String salt = args.optString("salt", null);
                            String checkSum = args.optString("checkSum", null);
                            BridgeServer.getRunContext().ad.rechargeMonitor.callICICIServer(asyncReqId, oprId, inputStr, salt, checkSum);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "capturePayment")) {
                            // The payment is named by "payment_id", with amount again defaulting
                            // to 100; the manager answers the request itself.
                            String paymentId = args.optString("payment_id", null);
                            int amount = args.optInt("amount", 100);
                            BridgeServer.getRunContext().ad.rechargeMonitor.capturePayment(asyncReqId, paymentId, amount);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getCustomerId")) {
                            // Customer details come as a Json object from "cust_details" and are
                            // passed on with the async id.
                            Json custDetails = args.optNewJson("cust_details");
                            BridgeServer.getRunContext().ad.rechargeMonitor.getCustomerId(asyncReqId, custDetails);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "contactOperator")) {
                            // Five fields, each with a default, are passed with asyncReqId; the
                            // manager answers, so the block returns.
                            int amount = args.optInt("amount", 100);
                            String payment_id = args.optString("payment_id", null);
                            String recharge_number = args.optString("recharge_number", null);
                            String operator = args.optString("operator", null);
                            String merchant_ref_no = args.optString("merchant_ref_no", null);
                            BridgeServer.getRunContext().ad.rechargeMonitor.contactOperator(asyncReqId, amount, payment_id,
                                    recharge_number, operator, merchant_ref_no);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getSelfPastRech")) {
                            // simSerial and maxRech are read with getString and getInt, and the
                            // array of past recharges goes back under "pastRecharges".
                            String simSerial = args.getString("simSerial");
                            int maxRech = args.getInt("maxRech");
                            JsonArray selfPastRecharges = BridgeServer.getRunContext().ad.rechargeMonitor.getSelfPastRecharges(simSerial, maxRech);
                            respArgs.put("pastRecharges", selfPastRecharges);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getRechargePlanForRc")) {
                            // The recharge value comes from the "amount" key and is passed to
                            // getPlanForRc as rc; that call answers the request itself.
                            String operator = args.getString("op");
                            String circle = args.getString("cr");
                            int rc = args.getInt("amount");
                            BridgeServer.getRunContext().ad.rechargeMonitor.getPlanForRc(asyncReqId, operator, circle, rc);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlanTags")) {
                            // Operator and circle are read with getString, the sim serial is
                            // optional, and getPlanTags answers the request itself.
                            String operator = args.getString("op");
                            String circle = args.getString("cr");
                            String simSerial = args.optString("simSerial", null);
                            BridgeServer.getRunContext().ad.rechargeMonitor.getPlanTags(asyncReqId, operator, circle, simSerial);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getSuggestionText")) {
                            String simSerial = args.getString("simSerial");
                            int rc = args.getInt("rc");
                            // The text returned by getSuggestionText goes back under
                            // "justificationText".
                            String suggestionText = BridgeServer.getRunContext().ad.rechargeMonitor.getSuggestionText(simSerial, rc);
                            respArgs.put("justificationText", suggestionText);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlansForSearchQuery")) {
                            // searchQuery, op and cr are read with getString and simSerial with an
                            // opt read; the search answers the request itself.
                            String opr = args.getString("op");
                            String cir = args.getString("cr");
                            String simSerial = args.optString("simSerial", null);
                            String searchQuery = args.getString("searchQuery");
                            BridgeServer.getRunContext().ad.rechargeMonitor.getPlansForSearchQuery(asyncReqId, searchQuery, opr, cir, simSerial);
                            return;
                        } else {
                            // An api matched by no branch answers _CLIENT_ERROR_ with respArgs
                            // still empty.
                            reqValid = false;
                        }
                        // Shared answer for every synchronous RechargeMonitor api; after
                        // getPartners, getPlanValidity or getOpCrs, respArgs is the manager's
                        // Json, not the Json created at the top.
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId,
                                reqValid ? ResponseCode._SUCCESS_ : ResponseCode._CLIENT_ERROR_, respArgs);
                        break;
                    }
                    case "MasterMgr": {
                        // MasterMgr fields are read up front with null defaults; op and cr come
                        // from the keys "operator" and "circle".
                        String expId = args.optString("expId", null);
                        String op = args.optString("operator", null);
                        String cr = args.optString("circle", null);
                        String category = args.optString("category", null);
                        String key = args.optString("key", null);
                        // MasterMgr ends with one shared answer whose code comes from reqValid.
                        if (BridgeServer.getRunContext().string.equals(api, "getExperimentString")) {
                            String experimentString = BridgeServer.getRunContext().ad.master.getExperimentString(expId);
                            respArgs.put("experimentString", experimentString);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getExperimentValue")) {
                            String experimentValue = BridgeServer.getRunContext().ad.master.getExperimentValue(expId);
                            respArgs.put("experimentValue", experimentValue);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getGenericClientValue")) {
                            // The four-argument lookup is used only when category, key, op and cr
                            // are all not blank; with only category and key set it falls back to
                            // the two-argument lookup. If either of those two is blank, nothing is
                            // put and the answer is still _SUCCESS_ with an empty body.
                            if (BridgeServer.getRunContext().string.isNotBlank(category) && BridgeServer.getRunContext().string.isNotBlank(key) && BridgeServer.getRunContext().string.isNotBlank(op) && BridgeServer.getRunContext().string.isNotBlank(cr)) {
                                Json genericClientValue = BridgeServer.getRunContext().ad.master.getGenericClientValue(category, key, op, cr);
                                respArgs.put("genericClientValue", genericClientValue);
                            } else if (BridgeServer.getRunContext().string.isNotBlank(category) && BridgeServer.getRunContext().string.isNotBlank(key)) {
                                Json genericClientValue = BridgeServer.getRunContext().ad.master.getGenericClientValue(category, key);
                                respArgs.put("genericClientValue", genericClientValue);
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getClientString")) {
                            // stringId is read with getString, and the text it names goes back
                            // under "clientString".
                            String stringId = args.getString("stringId");
                            String clientString = BridgeServer.getRunContext().ad.master.getClientString(stringId);
                            respArgs.put("clientString", clientString);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getOpCrForNumber")) {
                            String number = args.optString("number", null);
                            // A null pair means the number could not be resolved, and the answer
                            // becomes _CLIENT_ERROR_ with an empty body.
                            Pair<String, String> opCrForNumber = BridgeServer.getRunContext().ad.master.getOpcrForNumber(number);
                            if (opCrForNumber != null) {
                                reqValid = true;
                                respArgs.put("op", opCrForNumber.first);
                                respArgs.put("cir", opCrForNumber.second);
                                // The number from the request is echoed next to op and cir so the
                                // client can match the answer to the number it asked about.
                                respArgs.put("number", number);
                            } else {
                                reqValid = false;
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getOpcrForImsi")) {
                            String imsi = args.getString("imsi");
                            // Same as getOpCrForNumber, except that the imsi is read with
                            // getString and is not echoed back.
                            Pair<String, String> opCrForImsi = BridgeServer.getRunContext().ad.master.getOpcrForImsi(imsi);
                            if (opCrForImsi != null) {
                                reqValid = true;
                                respArgs.put("op", opCrForImsi.first);
                                respArgs.put("cir", opCrForImsi.second);
                            } else {
                                reqValid = false;
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getBasePlanTitle")) {
                            // This check is only for null, so an empty operator or circle string
                            // still reaches the manager.
                            if (op != null && cr != null) {
                                String basePlanTagTitle = BridgeServer.getRunContext().ad.master.getBasePlanTagTitle(op, cr);
                                respArgs.put("title", basePlanTagTitle);
                            } else {
                                reqValid = false;
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlanHeader")) {
                            // A missing operator or circle gives _CLIENT_ERROR_ without calling
                            // getPlanHeader.
                            if (op != null && cr != null) {
                                Json planHeader = BridgeServer.getRunContext().ad.master.getPlanHeader(op, cr);
                                respArgs.put("planHeader", planHeader);
                            } else {
                                reqValid = false;
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPlansLastCheckTs")) {
                            // The timestamp goes back as a long under "lastCheckTs" once both op
                            // and cr are present.
                            if (op != null && cr != null) {
                                long lastCheckTs = BridgeServer.getRunContext().ad.master.getLastCheckTs(op, cr);
                                respArgs.put("lastCheckTs", lastCheckTs);
                            } else {
                                reqValid = false;
                            }
                        } else if (BridgeServer.getRunContext().string.equals(api, "getChatBotData")) {
                            // getChatBotData takes no arguments, so none of the fields read above
                            // affect it.
                            Json chatBotData = BridgeServer.getRunContext().ad.master.getChatBotData();
                            respArgs.put("chatBotData", chatBotData);
                        } else {
                            // An unknown MasterMgr api answers _CLIENT_ERROR_.
                            reqValid = false;
                        }
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId,
                                reqValid ? ResponseCode._SUCCESS_ : ResponseCode._CLIENT_ERROR_, respArgs);
                        break;
                    }
                    case "Receiver": {
                        // No answer is sent here; initForThirdParty gets asyncReqId, and any other
                        // api name sends nothing.
                        if (BridgeServer.getRunContext().string.equals(api, "setForThirdParty")) {
                            BridgeServer.getRunContext().ad.receiver.initForThirdParty(asyncReqId);
                        }
                        break;
                    }
                    case "NotificationCenter": {
                        // Both NotificationCenter branches, and any unknown api, end in the same
                        // _SUCCESS_ answer with an empty body.
                        if (BridgeServer.getRunContext().string.equals(api, "notificationClicked")) {
                            Json bundle = args.optJson("bundleJson");
                            BridgeServer.getRunContext().ad.notification.setNotificationClicked(bundle);
                        } else if (BridgeServer.getRunContext().string.equals(api, "requestNotification")) {
                            // "notiEnum" must hold a NotiType and "targetIntent" an Intent
                            // instance, since both are cast from the raw stored object.
                            NotiType notiType = (NotiType) args.opt("notiEnum");
                            Intent targetIntent = (Intent) args.opt("targetIntent");
                            Json arguments = args.optJson("arguments");
                            // The icons arrive as ints; "primaryIcon" and "trayIconId" are read
                            // with getInt.
                            int smallIcon = args.getInt("primaryIcon");
                            Integer smallIconId = args.optInt("secondaryIcon", null);
                            int traySmallIconCode = args.getInt("trayIconId");
                            Bitmap primaryIcon;
                            // The primary icon int is turned into a Bitmap through the run
                            // context's screen helper before the notification is requested.
                            primaryIcon = BridgeServer.getRunContext().screen.drawableToBitmap(smallIcon);
                            Bitmap secondaryIcon = null;
                            // A secondary bitmap is made only when smallIconId is non-null;
                            // otherwise null is passed to requestNotification as secondaryIcon.
                            if (smallIconId != null) {
                                secondaryIcon = BridgeServer.getRunContext().screen.drawableToBitmap(smallIconId);
                            }
                            // The tray icon is passed as the int code, not as a bitmap.
                            BridgeServer.getRunContext().ad.notification.requestNotification(notiType, targetIntent, arguments, primaryIcon,
                                    secondaryIcon, traySmallIconCode);
                        }
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId, ResponseCode._SUCCESS_, respArgs);
                        break;
                    }
                    case "Umbrella": {
                        // Umbrella branches call static UmbrellaUtils methods and share the final
                        // done call; getOfferFragmentData is the one branch that returns and
                        // leaves the answer to initOffers.
                        if (BridgeServer.getRunContext().string.equals(api, "getOpCrInfo")) {
                            String number = args.getString("number");
                            // The number is read with getString and its operator info goes back
                            // under "opCrInfo".
                            Json opCrInfo = UmbrellaUtils.getNumberOperatorInfo(number);
                            respArgs.put("opCrInfo", opCrInfo);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getBillFragmentData")) {
                            int maxRecharges = args.getInt("maxRecharges");
                            long startTs = args.getLong("startTs");
                            String simSerial = args.getString("simSerial");
                            // maxRecharges, startTs and simSerial are all read with get methods
                            // that take no default, and the result goes back under "billData".
                            Json postpaidSimData = UmbrellaUtils.getBillFragmentData(simSerial, startTs, maxRecharges);
                            respArgs.put("billData", postpaidSimData);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPrepaidSimData")) {
                            String simSerial = args.getString("simSerial");
                            int maxRech = args.getInt("maxRech");
                            // The sim serial and maxRech select the data, which goes back under
                            // "prepaidSimData".
                            Json prepaidSimData = UmbrellaUtils.getPrepaidSimData(simSerial, maxRech);
                            respArgs.put("prepaidSimData", prepaidSimData);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getPostpaidSimData")) {
                            String simSerial = args.getString("simSerial");
                            // Only the sim serial is needed; the result goes back under
                            // "postpaidSimData".
                            Json postpaidSimData = UmbrellaUtils.getPostpaidSimData(simSerial);
                            respArgs.put("postpaidSimData", postpaidSimData);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getFamilyFragmentInfo")) {
                            int maxSuggestions = args.getInt("number");
                            int maxHeaders = args.getInt("maxSuggestions");
                            int maxEntries = args.getInt("maxRecharges");
                            // The three ints are passed to getFamilyFragmentData positionally, in
                            // the order they are declared here.
                            Json familyFragmentData = UmbrellaUtils.getFamilyFragmentData(maxSuggestions, maxHeaders, maxEntries);
                            respArgs.put("familyFragmentData", familyFragmentData);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getDataFragmentData")) {
                            String simSerial = args.getString("simSerial");
                            // The data summary for one sim goes back under "dataFragmentData".
                            Json dataInfo = UmbrellaUtils.getDataInfo(simSerial);
                            respArgs.put("dataFragmentData", dataInfo);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getTalktimeFragmentDataPostpaid")) {
                            String simSerial = args.getString("simSerial");
                            long startTs = args.getLong("startTs");
                            // Postpaid talk-time info is keyed by sim and startTs and goes back
                            // under "talktimeFragmentDataPostpaid".
                            Json talkTimeInfo = UmbrellaUtils.getTalkTimeInfo(simSerial, startTs);
                            respArgs.put("talktimeFragmentDataPostpaid", talkTimeInfo);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getTalktimeFragmentDataPrepaid")) {
                            String simSerial = args.getString("simSerial");
                            int noOfEntries = args.getInt("noOfEntries");
                            boolean isFpnDone = args.getBoolean("isFpnDone");
                            // The prepaid variant also needs the entry count and the isFpnDone
                            // flag, both read with get methods.
                            Json talkTimeInfo = UmbrellaUtils.getTalkTimeInfoWithLogs(simSerial, noOfEntries, isFpnDone);
                            respArgs.put("talktimeFragmentDataPrepaid", talkTimeInfo);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getNayaFragmentData")) {
                            // getNayaConfig takes no arguments; its Json goes back under
                            // "nayaFragmentData".
                            Json nayaConfig = UmbrellaUtils.getNayaConfig();
                            respArgs.put("nayaFragmentData", nayaConfig);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getOfferFragmentData")) {
                            // initOffers receives asyncReqId and answers the request itself, so
                            // the block returns before the shared done call.
                            UmbrellaUtils.initOffers(asyncReqId);
                            return;
                        } else if (BridgeServer.getRunContext().string.equals(api, "getAlarmsForPlan")) {
                            // tags are read with optNewJsonArray, and validityPresent defaults to
                            // false before the flags are computed.
                            JsonArray planTags = args.optNewJsonArray("tags");
                            boolean validityPresent = args.optBoolean("validityPresent", false);
                            JsonArray validityFlags = UmbrellaUtils.getValidityFlags(planTags, validityPresent);
                            respArgs.put("alarmsForPlan", validityFlags);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getJioSimData")) {
                            String simSerial = args.getString("simSerial");
                            // The result for the sim goes back under "jioSimFragmentData".
                            Json jioSimData = UmbrellaUtils.getJioSimData(simSerial);
                            respArgs.put("jioSimFragmentData", jioSimData);
                        } else if (BridgeServer.getRunContext().string.equals(api, "getAppUsagePageData")) {
                            String simSerial = args.getString("simSerial");
                            // The start and end date stamps bound the app usage range and are
                            // passed to getAppUsageData as read.
                            String startDs = args.getString("startDs");
                            String endDs = args.getString("endDs");
                            Json appUsageData = UmbrellaUtils.getAppUsageData(simSerial, startDs, endDs);
                            respArgs.put("appUsagePageData", appUsageData);
                        } else {
                            // An unknown Umbrella api answers _CLIENT_ERROR_.
                            reqValid = false;
                        }
                        // Shared answer for every synchronous Umbrella api, with the code taken
                        // from reqValid.
                        BridgeServer.getRunContext().asyncBus.done(BridgeServer.getRunContext(), asyncReqId,
                                reqValid ? ResponseCode._SUCCESS_ : ResponseCode._CLIENT_ERROR_, respArgs);
                        break;
                    }
                }
                // Reached by components whose branches answer for themselves or not at all, and by
                // an unknown component name, which gets no reply.
                break;
            }
            // Message types other than HandshakeConfig and ApiRequest are not handled here and go
            // to BridgeHandler's dispatch unchanged.
            default: {
                super.dispatch(messageType, data, msg);
                break;
            }
        }
    }
}
