/*
 * Keeps the local records of paired phone connections and their reminders in step with a server,
 * and keeps this device's role in the "connRole" global setting. Adding or removing a principal
 * sends an online request, and each request is tracked through two ids: the one returned when it
 * is sent, then the "requestId" carried in the first successful reply, whose own reply holds the
 * outcome. Server notifications arrive either in GET_SERVER_ALERTS replies or as
 * "__server_alert__" events, and both go through dispatchNotifications. That method adds, deletes,
 * accepts or updates PeopleModel rows and raises or dismisses PeopleReminder rows. "connRole" also
 * decides which event ids are subscribed: it is set when the first connection appears and cleared
 * when the last one goes. Local expiry alerts are copied into reminders and, when paired, sent on
 * as SERVER_ALERT messages.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, created eagerly; the constructor is private, so getDefault is the only way
 * to reach it.
 */
public class PeopleManager implements DataStore {

  /**
   * Shared environment used for settings, the event bus, beam requests, logging, strings and
   * notifications.
   */
  private static final MuEnvironment hub = MuEnvironment.get("PeopleManager");

  private static PeopleManager instance = new PeopleManager();

  /**
   * Each pair tracks one request kind: the first holds the id returned by sendOnlineRequest, the
   * second the server "requestId" from the first reply (Integer.MIN_VALUE when the reply lacks
   * it). All start at 0 and are overwritten by the next request of the same kind.
   */
  private int addRequestId, addResponseId;
  private int deleteRequestId, deleteResponseId;
  private int alertsRequestId, alertsResponseId;
  /**
   * Sanitized number from the latest addPrincipal call; onResponse reads it when the add succeeds,
   * so a second call before the reply replaces it.
   */
  private String pendingNumber;

  /**
   * The argument is not used; every caller gets the same instance.
   */
  public static PeopleManager getDefault(MuEnvironment ignored) {
    return instance;
  }

  private PeopleManager() {

  }

  @Override
  public void init(Json appState, boolean hasSchemaVersionChanged, boolean hasAppVersionChanged, boolean hasDomainChanged) {
    String connRole = (String) hub.app.getGlobalSetting("connRole");
    SubscriberRole role = SubscriberRole.getRole(connRole);

    hub.eventBus.subscribe(this, "People.Fcm.EventId");

    if (role != null) {
      if (role == SubscriberRole.DEPENDENT)
        hub.eventBus.subscribe(this, "AlertNew.EventId", "AlertDismissed.EventId");

      hub.eventBus.subscribe(this, "__server_alert__");
    }
  }

  @Override
  public void deleteStaleData() {

  }

  @Override
  public List getSchemas() {
    return null;
  }

  @Override
  public Map getModelCategories() {
    // Maps each category name to the model class stored under it.
    Map<String, Class<? extends UModel>> map = new HashMap<String, Class<? extends UModel>>();
    map.put("PeopleModel", PeopleModel.class);
    map.put("PeopleReminder", PeopleReminder.class);

    return map;
  }

  @Override
  public Json getSummary(String s) {
    return null;
  }

  /**
   * Scans every stored connection's SIM list and returns (operator, circle) for the first SIM
   * whose number matches, or null when none match or no SIM info exists.
   */
  public Pair getOpCr(String number) {
    List<PeopleModel> peoples = UModel.all("PeopleModel", PeopleModel.class);

    for (PeopleModel peopleModel : peoples) {
      JsonArray simArray = peopleModel.getSimInfo();

      if (simArray == null)
        continue;

      for (Json sIn : (Iterable<Json>) simArray) {
        if (hub.string.equals(sIn.getString("number"), number)) {
          return Pair.create(sIn.getString("operator"), sIn.getString("circle"));
        }
      }
    }

    return null;
  }

  /**
   * Stores each connection's payload as a paired PeopleModel. If no role is stored yet, this
   * device takes the opposite role: a PRINCIPAL connection makes it DEPENDENT, any other role
   * makes it PRINCIPAL, and the matching subscriptions are added.
   */
  public void addConnections(JsonArray connections) {
    for (Json connection : (Iterable<Json>) connections) {
      hub.log.trace("connection in connections:{}", connection);
      Json pJson = connection.optJson("payload");

      String connMsisdn = pJson.getString("connectionMsisdn");
      String connId = pJson.getString("connectionId");
      Json connDetails = pJson.optJson("connDetails");
      SubscriberRole role = SubscriberRole.getRole(pJson.getString("role"));
      Json info = new Json();
      info.put("paired", true);

      if (connDetails != null)
        info.merge(connDetails);

      // A null result skips the save and role setup for that connection only.
      PeopleModel pm = PeopleModel.addPeople(connId, role, connMsisdn, info);

      if (pm != null) {
        pm.save();
        String connRole = (String) hub.app.getGlobalSetting("connRole", "");

        if (hub.string.isBlank(connRole)) {
          SubscriberRole connectionRole = role == SubscriberRole.PRINCIPAL ? SubscriberRole.DEPENDENT : SubscriberRole.PRINCIPAL;
          hub.app.setGlobalSetting("connRole", connectionRole.value);

          if (connectionRole == SubscriberRole.DEPENDENT)
            hub.eventBus.subscribe(this, "AlertNew.EventId", "AlertDismissed.EventId");

          hub.eventBus.subscribe(this, "__server_alert__");
        }
      }
    }
  }

  /**
   * Marks the reminder with primary key pk as dismissed by hand; an unknown key does nothing.
   */
  public void dismissReminderAtPrincipal(String pk) {
    PeopleReminder pr = PeopleReminder.find(PeopleReminder.class, "PeopleReminder", pk);

    if (pr != null) {
      pr.setDismiss("manual");
      pr.save();
    }
  }

  public void addPrincipal(String number) {
    // Blank numbers and numbers that fail the Indian mobile check are rejected before any state
    // changes.
    if (hub.string.isBlank(number) || !PhoneContact.isValidIndianMobile(number))
      throw new ResponseBugException("number is not valid, number: " + number);

    pendingNumber = PhoneContact.sanitizeNumber(number);
    Json req = new Json();
    req.put("addType", SubscriberRole.DEPENDENT.value);
    req.put("connectionMsisdn", pendingNumber);
    // The reply handling continues in onResponse through addRequestId and then addResponseId.
    addRequestId = hub.beam.sendOnlineRequest(this, "ADD_CONNECTION", req);
  }

  public void deletePrincipal() {
    // Without a stored principal no request is sent and no event is posted.
    PeopleModel pm = PeopleModel.getPrincipal();

    if (pm != null) {
      Json req = new Json();
      req.put("verifiedConnectionId", pm.getVerifiedId());
      req.put("deletionType", SubscriberRole.PRINCIPAL.value);
      deleteRequestId = hub.beam.sendOnlineRequest(this, "DELETE_CONNECTION", req);
    }
  }

  /**
   * Returns an empty array unless this device is a principal; otherwise it collects connection
   * keys sorted by ConnectionTsComparator and asks for up to limit latest reminders across them.
   */
  public JsonArray getDependentsReminder(int limit) {
    String connRole = (String) hub.app.getGlobalSetting("connRole", "");
    SubscriberRole role = SubscriberRole.getRole(connRole);

    if (role != SubscriberRole.PRINCIPAL)
      return new JsonArray();

    JsonArray connPks = new JsonArray();
    List<PeopleModel> pms = UModel.all("PeopleModel", PeopleModel.class);
    Collections.sort(pms, new ConnectionTsComparator(this));

    for (PeopleModel pm : pms) {
      connPks.add(pm.getPrimaryKey());
    }

    return PeopleReminder.getLatestReminders(connPks, limit);
  }

  public Json getReminderStatus() {
    Json reminderInfo = new Json();
    String connRole = (String) hub.app.getGlobalSetting("connRole");
    SubscriberRole role = SubscriberRole.getRole(connRole);

    // Non-dependents get an empty object.
    if (role != SubscriberRole.DEPENDENT)
      return reminderInfo;

    PeopleModel pm = PeopleModel.getPrincipal();

    Json principalInfo = new Json();
    principalInfo.put("number", pm.getNumber());
    principalInfo.put("name", pm.getConnectionName());
    reminderInfo.put("principalInfo", principalInfo);
    reminderInfo.put("sims", PeopleReminder.getLatestReminderPerSim());

    return reminderInfo;
  }

  /**
   * Looks up the model before deleting it, so the number and name are still there for the
   * notification.
   */
  private void deleteConnection(String connId) {
    PeopleModel pm = UModel.find(PeopleModel.class, "PeopleModel", connId);

    if (PeopleModel.deletePeople(connId)) {
      List<PeopleModel> peoples = PeopleModel.all("PeopleModel", PeopleModel.class);
      Json eventData = new Json();

      // Removing the last connection clears the role and drops the alert subscriptions; the FCM
      // subscription stays.
      if (peoples.size() == 0) {
        // No connections left
        String connRole = (String) hub.app.getGlobalSetting("connRole", "");
        SubscriberRole role = SubscriberRole.getRole(connRole);
        hub.app.setGlobalSetting("connRole", null);
        eventData.put("roleUpdated", true);

        if (role == SubscriberRole.DEPENDENT)
          hub.eventBus.unsubscribe(this, "AlertNew.EventId", "AlertDismissed.EventId");

        hub.eventBus.unsubscribe(this, "__server_alert__");
      }

      // eventData carries roleUpdated only when the role was cleared.
      hub.eventBus.post(hub, "People.Connection.DependentRemoved.EventId", eventData);
      notifyDependentChange(pm.getNumber(), pm.getConnectionName(), true);
    } else {
      hub.log.error("connection does not exist");
    }
  }

  /**
   * Handles an ADD_CONNECTION notification. A connection id that already exists is logged and
   * ignored. Otherwise the dependent is saved, acceptance is sent offline, and, if no role is
   * stored, this device becomes PRINCIPAL.
   */
  private void addDependent(Json json) {
    Json pJson = json.optJson("payload");
    String connMsisdn = pJson.getString("connectionMsisdn");
    String connId = pJson.getString("connectionId");
    Json connDetails = pJson.optJson("connDetails");
    Json info = new Json();
    info.put("paired", true);

    if (connDetails != null)
      info.merge(connDetails);

    PeopleModel pm = UModel.find(PeopleModel.class, "PeopleModel", connId);

    if (pm != null) {
      hub.log.error("connection exists, model:{}", pm.toJson());
      return;
    }

    pm = PeopleModel.addPeople(connId, SubscriberRole.DEPENDENT, connMsisdn, info);
    pm.save();

    hub.log.debug("peopleModel:{}", pm.toJson());

    // Read back from storage only to log what was saved.
    PeopleModel model = UModel.find(PeopleModel.class, "PeopleModel", connId);
    hub.log.debug("peopleModel from db:{}", model.toJson());

    Json req = new Json();
    req.put("verifiedConnectionId", connId);
    hub.beam.sendOfflineRequest("ACCEPT_CONNECTION", req);

    Json eventData = new Json();
    String connRole = (String) hub.app.getGlobalSetting("connRole", "");

    if (hub.string.isBlank(connRole)) {
      hub.eventBus.subscribe(this, "People.Fcm.EventId");
      hub.app.setGlobalSetting("connRole", SubscriberRole.PRINCIPAL.value);
      hub.eventBus.subscribe(this, "__server_alert__");
      eventData.put("roleUpdated", true);
    }

    hub.eventBus.post(hub, "People.Connection.NewDependent.EventId", eventData);
    notifyDependentChange(connMsisdn, pm.getConnectionName(), false);
  }

  /**
   * Marks the connection paired, posts the updated principal, then sends any reminders not yet
   * dismissed.
   */
  private void onConnectionAccepted(Json json) {
    Json pJson = json.optJson("payload");
    String connId = pJson.getString("connectionId");
    pJson.put("paired", true);
    PeopleModel pm = PeopleModel.updateConnection(connId, pJson);

    if (pm != null) {
      pm.save();
      hub.eventBus.post(hub, "People.PrincipalUpdated.EventId", pm.toJson());
    }

    pushServerAlerts();
  }

  private void onConnectionUpdated(Json json) {
    Json pJson = json.optJson("payload");
    String connId = pJson.getString("connectionId");
    PeopleModel pm = PeopleModel.updateConnection(connId, pJson);

    if (pm != null) {
      pm.save();
      hub.eventBus.post(hub, "People.Connection.DependentUpdated.EventId", pm.toJson());
    }
  }

  /**
   * Returns early without a principal or with no reminders. Reminders that have a dismissal reason
   * are skipped, and the others are sent as RAISE messages in one batched SERVER_ALERT request,
   * only if at least one remains.
   */
  private void pushServerAlerts() {
    PeopleModel pm = PeopleModel.getPrincipal();

    if (pm == null)
      return;

    JsonArray pAlerts = new JsonArray();
    List<PeopleReminder> reminders = UModel.all("PeopleReminder", PeopleReminder.class);

    if (reminders.size() == 0)
      return;

    for (PeopleReminder reminder : reminders) {
      if (hub.string.isNotBlank(reminder.getReasonToDis()))
        continue;

      Json msg = new Json();
      Json payload = new Json();
      msg.put("type", "SERVER_ALERT");
      msg.put("action", "RAISE");
      msg.put("replaceable", false);
      msg.put("connectionId", pm.getVerifiedId());
      payload.put("bestPacks", reminder.getBestPacks());
      msg.put("payload", payload);
      msg.put("payloadContext", reminder.getPayContext());
      msg.put("payloadReferenceKey", reminder.getPayloadReferenceKey());
      pAlerts.add(msg);
    }

    if (pAlerts.size() > 0) {
      Json req = new Json();
      req.put("messages", pAlerts);
      hub.beam.sendOfflineRequest("SERVER_ALERT", req);
    }
  }

  /**
   * Routes each notification by its type; unknown types are ignored.
   */
  private void dispatchNotifications(JsonArray notifications) {
    for (Json json : (Iterable<Json>) notifications) {
      String notiType = json.getString("notificationType");
      Json pJson = json.optJson("payload");
      String connId = pJson.getString("connectionId");

      switch (notiType) {
      case "DELETE_CONNECTION":
        deleteConnection(connId);
        break;
      case "ADD_CONNECTION":
        addDependent(json);
        break;
      case "ACCEPT_CONNECTION":
        onConnectionAccepted(json);
        break;
      case "UPDATE_CONNECTION":
        onConnectionUpdated(json);
        break;
      case "SERVER_ALERT":
        String action = json.getString("action");
        String payContext = json.getString("payloadContext");
        String payKey = json.getString("payloadReferenceKey");

        // COLLAPSE and DISMISS are handled the same way; unknown actions do nothing.
        switch (action) {
        case "COLLAPSE":
        case "DISMISS":
          PeopleReminder pr = PeopleReminder.dismissReminder(connId, payKey, payContext, "fcm");

          if (pr != null) {
            pr.save();
            hub.eventBus.post(hub, "Reminder.ReminderDismissed.EventId", new Json());
          }
          break;

        case "RAISE":
          PeopleReminder pr1 = PeopleReminder.addReminder(connId, payKey, payContext, json);

          if (pr1 != null) {
            pr1.save();
            hub.log.info("reminder:{}", pr1.toJson());
            PeopleModel pm = UModel.find(PeopleModel.class, "PeopleModel", connId);
            // The display name is the contact name if set, then the connection name, then the raw
            // number.
            String pName = pm.getNumber();

            PhoneContact pc = PhoneContact.get(pName);

            if (hub.string.isNotBlank(pc.getContactName()))
              pName = pc.getContactName();
            else if (hub.string.isNotBlank(pm.getConnectionName()))
              pName = pm.getConnectionName();

            // The account type is the text before the first '|', so "A|B" gives "A". An unknown
            // type ends the case without a notification, after the reminder has already been
            // saved.
            String typeCat = payContext.split("\\|")[0];
            AccountType fixedType = AccountType.getType(typeCat);

            if (fixedType == null)
              break;

            String packType = AccountUtils.getTitle(fixedType, null);
            Json remInfo = new Json();
            remInfo.put("name", pName);
            remInfo.put("pack_type", packType);

            Intent ntIntent = new Intent(hub.app.getContext(), LandingActivity.class);

            Bundle b = new Bundle(1);
            b.putString("fragmentTag", "Screen.Landing.Family.Tag");
            ntIntent.putExtras(b);

            Bitmap icon = hub.screen.drawableToBitmap(R.drawable.ic_family);
            hub.ad.notification.requestNotification(NotiType.DEP_REMINDER, ntIntent, remInfo, icon, (Bitmap) null,
                R.drawable.ic_stat_notify);
          }
          // This break leaves the inner switch; the one after it leaves the outer one.
          break;
        }
        break;
      }
    }
  }

  /**
   * True only for the six quota and expiry alert ids listed.
   */
  private boolean isExpiryAlert(Json alertJson) {
    String id = alertJson.getString("id");

    return hub.string.equalsAny(id, "DATA_EXPIRY", "DATA_GETTING_OVER", "DATA_THRESHOLD", "PACK_EXPIRY",
        "VOICE_GETTING_OVER", "MAIN_GETTING_OVER");
  }

  /**
   * Handles events by id; the cases match the ids this class subscribes to. verId stays null when
   * no principal is stored.
   */
  private void onEvent(String eventId, Json eventData) {
    PeopleModel pm = PeopleModel.getPrincipal();
    String verId = null;

    if (pm != null)
      verId = pm.getVerifiedId();

    switch (eventId) {
    case "People.Fcm.EventId":
      // The reply is matched in onResponse through alertsRequestId and then alertsResponseId.
      alertsRequestId = hub.beam.sendOnlineRequest(this, "GET_SERVER_ALERTS", new Json());
      break;
    case "AlertNew.EventId":
      Json eJson = eventData.optJson("alertJson");

      // Only expiry alerts become reminders, keyed on SIM serial and account key; the RAISE
      // message is sent only while the principal is paired.
      if (isExpiryAlert(eJson)) {
        Json dismissible = buildServerAlert(eJson, "RAISE");

        PeopleReminder pr = PeopleReminder.addReminder(verId, eJson.optString("simSerial", null),
            eJson.optString("accKey", null), dismissible);

        if (pr != null) {
          pr.save();

          if (pm.isPaired()) {
            Json dismissReq = new Json();
            JsonArray msgs = new JsonArray();
            msgs.add(dismissible);
            dismissReq.put("messages", msgs);
            hub.beam.sendOfflineRequest("SERVER_ALERT", dismissReq);
          }
        }
      }
      break;
    case "AlertDismissed.EventId":
      String alertId = eventData.getString("id");
      Json eJson1 = hub.ad.alertManager.getLatestAlert(alertId);

      // The id check uses the event data, while the message and reminder lookup use the latest
      // stored alert with that id.
      if (isExpiryAlert(eventData)) {
        Json dismissible = buildServerAlert(eJson1, "DISMISS");
        PeopleReminder pr = PeopleReminder.dismissReminder(verId, eJson1.getString("simSerial"),
            eJson1.optString("accKey", null), "alertDismiss");

        if (pr != null) {
          pr.save();

          if (pm.isPaired()) {
            Json dismissReq = new Json();
            JsonArray msgs = new JsonArray();
            msgs.add(dismissible);
            dismissReq.put("messages", msgs);
            hub.beam.sendOfflineRequest("SERVER_ALERT", dismissReq);
          }
        }
      }
      break;
    case "__server_alert__":
      // A missing "result" becomes an empty array, so nothing is dispatched.
      JsonArray notiArray = eventData.optJsonArray("result", new JsonArray());
      dispatchNotifications(notiArray);
      break;
    }
  }

  /**
   * Returns null when no principal is stored. The account type is accKey up to its first '|' when
   * that '|' sits past index 0: "A|B" gives "A", while "|B" or "AB" stays whole.
   */
  private Json buildServerAlert(Json alertJson, String action) {
    PeopleModel pm = PeopleModel.getPrincipal();

    if (pm == null)
      return null;

    Json msg = new Json();
    Json payload = new Json();
    String payloadRef = alertJson.optString("simSerial", null);
    String accKey = alertJson.optString("accKey", null);
    String accTypeString = accKey.substring(0, accKey.indexOf('|') > 0 ? accKey.indexOf('|') : accKey.length());
    msg.put("type", "SERVER_ALERT");
    msg.put("action", action);
    msg.put("replaceable", false);
    msg.put("connectionId", pm.getVerifiedId());
    payload.put("bestPacks", UmbrellaUtils.getSuggestions(payloadRef, accTypeString, 1));
    msg.put("payload", payload);
    msg.put("payloadContext", alertJson.optString("accKey", null));
    msg.put("payloadReferenceKey", payloadRef);

    return msg;
  }

  /**
   * Failed replies post an error event for add or delete ids and stop there; failed alert fetches
   * are dropped without an event.
   */
  private void onResponse(int requestId, ResponseCode rc, Json jData) {
    if (rc != ResponseCode._SUCCESS_) {
      Json info = new Json();

      if (addRequestId == requestId || addResponseId == requestId) {
        info.put("error", "BEAM_ERROR");
        hub.eventBus.post(hub, "People.PrincipalAdded.EventId", info);
      } else if (deleteRequestId == requestId || deleteResponseId == requestId) {
        info.put("success", false);
        hub.eventBus.post(hub, "People.PrincipalRemoved.EventId", info);
      }

      return;
    }

    if (addRequestId == requestId) {
      // A success on the first request only records the server id; the result comes in the later
      // reply.
      addResponseId = jData.optInt("requestId", Integer.MIN_VALUE);
    } else if (addResponseId == requestId) {
      Json info = new Json();
      // A missing "error" defaults to the text "null", so both absence and a literal "null" count
      // as success.
      String error = jData.optString("error", "null");

      if (hub.string.notEquals("null", error)) {
        // Both unregistered codes reach listeners as NO_ZALRIDOR_ACCOUNT; other codes pass through
        // unchanged.
        if (hub.string.equalsAny(error, "UNREGISTERED_DEPENDENT", "UNREGISTERED_PRINCIPAL"))
          info.put("error", "NO_ZALRIDOR_ACCOUNT");
        else
          info.put("error", error);
      } else {
        Json result = jData.optJson("result");
        String connId = result.getString("verifiedConnectionId");
        boolean isNotified = result.optBoolean("notified", false);
        Json extra = new Json();
        extra.put("paired", isNotified);

        // The new principal takes the number saved by addPrincipal, and it is paired only if the
        // server says the other side was notified.
        PeopleModel pm = PeopleModel.addPeople(connId, SubscriberRole.PRINCIPAL, pendingNumber, extra);
        pm.save();

        hub.log.trace("added connection:{}", pm.toJson());
        // A successful add makes this device DEPENDENT and subscribes it to server and local alert
        // events.
        hub.app.setGlobalSetting("connRole", SubscriberRole.DEPENDENT.value);
        hub.eventBus.subscribe(this, "__server_alert__", "AlertNew.EventId", "AlertDismissed.EventId");
      }

      hub.eventBus.post(hub, "People.PrincipalAdded.EventId", info);
    } else if (alertsRequestId == requestId) {
      alertsResponseId = jData.optInt("requestId", Integer.MIN_VALUE);
    } else if (alertsResponseId == requestId) {
      JsonArray notiArray = jData.optJsonArray("result", new JsonArray());
      dispatchNotifications(notiArray);
    } else if (deleteRequestId == requestId) {
      deleteResponseId = jData.optInt("requestId", Integer.MIN_VALUE);
    } else if (deleteResponseId == requestId) {
      String error = jData.optString("error", "null");
      Json info = new Json();

      if (hub.string.notEquals("null", error)) {
        info.put("success", false);
      } else {
        // Success removes the principal outright, clears the role and drops all three alert
        // subscriptions.
        PeopleModel pm = PeopleModel.getPrincipal();
        pm.hardDelete();
        hub.app.setGlobalSetting("connRole", null);
        hub.eventBus.unsubscribe(this, "AlertNew.EventId", "AlertDismissed.EventId", "__server_alert__");
        info.put("success", true);
      }

      hub.eventBus.post(hub, "People.PrincipalRemoved.EventId", info);
    }
  }

  /**
   * Shows a notification that opens the family screen. When name is blank, the stored contact name
   * for number is used instead.
   */
  private void notifyDependentChange(String number, String name, boolean isRemoved) {
    Intent ntIntent = new Intent(hub.app.getContext(), LandingActivity.class);

    Bundle b = new Bundle();
    b.putString("fragmentTag", "Screen.Landing.Family.Tag");
    ntIntent.putExtras(b);

    Bitmap icon = hub.screen.drawableToBitmap(R.drawable.ic_family);

    Json info = new Json();
    String pName = hub.string.isBlank(name) ? PhoneContact.get(number).getContactName() : name;
    info.put("name", pName);

    hub.ad.notification.requestNotification(isRemoved ? NotiType.DEPENDENT_REMOVED : NotiType.NEW_DEPENDENT,
        ntIntent, info, icon, (Bitmap) null, R.drawable.ic_stat_notify);
  }
}
