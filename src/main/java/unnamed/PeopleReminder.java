/*
 * Stores reminders per connection, keyed by connection id, payload reference key and payload
 * context joined with "|". It also assembles them into views per SIM. addReminder suppresses a
 * repeat of a recent key, and dismissReminder marks a found reminder with a reason and a time. The
 * two query methods scan every stored reminder to pick the newest match for each SIM. getKey
 * builds the key for both lookups and for getPrimaryKey, so all three parts must be non-blank.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class PeopleReminder extends UModel {
  static final String CATEGORY = "PeopleReminder";

  private static final String CONN_ID = "connectionId";
  private static final String REF_KEY = "payloadReferenceKey";
  private static final String PAY_CONTEXT = "payLoadContext";
  private static final String PAYLOAD = "payload";
  private static final String REASON_TO_DIS = "reasonToDismiss";
  private static final String DISMISS_TS = "dismissTs";
  private static final String BEST_PACKS = "bestPacks";
  private static final String CREATE_TS = "createTs";
  private static final String ID = "id";
  private static final int VERSION = 1;
  private static final MuEnvironment lib = MuEnvironment.get(CATEGORY);

  private String connectionId;
  private String payloadReferenceKey;
  private String payLoadContext;
  private String reasonToDismiss;
  private JsonArray bestPacks;
  private long createTs;
  private long dismissTs;

  /**
   * The dismiss reason and time are read only when the reason key exists; otherwise dismissTs
   * keeps Java's default of 0.
   */
  private PeopleReminder(String category, String pk, Json json, int version) {
    super(category, pk, json, version);

    /** version 1 **/
    connectionId = json.getString(CONN_ID);
    payloadReferenceKey = json.getString(REF_KEY);
    payLoadContext = json.getString(PAY_CONTEXT);
    bestPacks = json.getJsonArray(BEST_PACKS);
    createTs = json.getLong(CREATE_TS);

    if (json.has(REASON_TO_DIS)) {
      reasonToDismiss = json.optString(REASON_TO_DIS, null);
      dismissTs = json.optLong(DISMISS_TS, Long.MIN_VALUE);
    }
  }

  /**
   * Creates an undismissed reminder with dismissTs -1 and createTs set to now. bestPacks comes
   * from payload.payload.bestPacks, or an empty array when that is absent. The payload must
   * contain a nested "payload" object, because that object is dereferenced directly.
   */
  private PeopleReminder(String connectionId, String payloadReferenceKey, String payLoadContext,
      Json payload) {

    super(CATEGORY, null, null, VERSION);

    lib.asserT(lib.string.isNotBlank(connectionId) && lib.string.isNotBlank(payloadReferenceKey)
        && lib.string.isNotBlank(payLoadContext),
        "blanck key vId: " + connectionId + " refKey: " + payloadReferenceKey + " payContext: "
            + payLoadContext);

    this.connectionId = connectionId;
    this.payloadReferenceKey = payloadReferenceKey;
    this.payLoadContext = payLoadContext;
    this.bestPacks = payload.optJson(PAYLOAD).optJsonArray(BEST_PACKS, new JsonArray());
    this.reasonToDismiss = null;
    this.dismissTs = -1;
    this.createTs = lib.date.getTime();
  }

  @Override
  public String getPrimaryKey() {
    return getKey(connectionId, payloadReferenceKey, payLoadContext);
  }

  @Override
  public int toModelJson(Json json) {
    json.put(CONN_ID, connectionId);
    json.put(REF_KEY, payloadReferenceKey);
    json.put(PAY_CONTEXT, payLoadContext);
    json.put(BEST_PACKS, bestPacks);
    json.put(REASON_TO_DIS, reasonToDismiss);
    json.put(DISMISS_TS, dismissTs);
    json.put(CREATE_TS, createTs);

    return 1;
  }

  public Json toJson() {
    Json json = new Json();
    json.put(CONN_ID, connectionId);
    json.put(REF_KEY, payloadReferenceKey);
    json.put(PAY_CONTEXT, payLoadContext);
    json.put(BEST_PACKS, bestPacks);
    json.put(REASON_TO_DIS, reasonToDismiss);
    json.put(DISMISS_TS, dismissTs);
    json.put(CREATE_TS, createTs);

    return json;
  }

  /**
   * Outside debug builds, a stored reminder with the same key is kept, and null is returned, while
   * isWithinDays accepts its createTs for 7 days. Once it falls outside that window it is
   * hard-deleted so a new one can take the key. Debug builds skip this check. Each created
   * reminder posts a new-reminder event before it is returned.
   */
  static PeopleReminder addReminder(String connectionId, String payloadReferenceKey,
      String payLoadContext, Json payload) {

    lib.asserT(lib.string.isNotBlank(connectionId) && lib.string.isNotBlank(payloadReferenceKey)
            && lib.string.isNotBlank(payLoadContext), "something is null vId:{}, refKey:{}, context:{}",
        connectionId, payloadReferenceKey, payLoadContext);

    if (!lib.app.isDebug()) {
      PeopleReminder reminderFound = find(PeopleReminder.class, CATEGORY,
          getKey(connectionId, payloadReferenceKey, payLoadContext));
      if (reminderFound != null) {
        if (!lib.date.isWithinDays(reminderFound.createTs, 7)) {
          reminderFound.hardDelete();
        } else {
          lib.log.trace("reminder is already present: {}", reminderFound.toJson());
          return null;
        }
      }
    }
    lib.eventBus.post(lib, "Reminder.NewReminder.EventId", new Json());
    return new PeopleReminder(connectionId, payloadReferenceKey, payLoadContext, payload);
  }

  /**
   * Returns null, after a trace log, when any key part is blank or no reminder has that key.
   * Otherwise it records the reason and the current time on the found instance through setDismiss
   * and returns it.
   */
  static PeopleReminder dismissReminder(String connectionId, String refKey,
      String payLoadContext, String reasonToDismiss) {

    if (lib.string.isBlank(connectionId) || lib.string.isBlank(refKey)
        || lib.string.isBlank(payLoadContext)) {

      lib.log.trace("something is null vId:{}, refKey:{}, context:{}", connectionId, refKey,
          payLoadContext);
      return null;
    }

    PeopleReminder peopleReminder =
        find(PeopleReminder.class, CATEGORY, getKey(connectionId, refKey, payLoadContext));

    if (peopleReminder == null) {
      lib.log.trace("there is no such reminder to dismiss");
      return null;
    }

    return peopleReminder.setDismiss(reasonToDismiss);
  }

  static boolean deleteReminders(JsonArray list) {
    return false;
  }

  /**
   * Produces one entry per active SIM, in the order given by getActiveVaadukaSimsJson. A reminder
   * matches when its payloadReferenceKey equals the SIM serial. The strict greater-than keeps the
   * newest match, and on equal createTs the one earlier in the list wins. A SIM with no match
   * still gets an entry, with an empty reminder object.
   */
  static JsonArray getLatestReminderPerSim() {
    List<PeopleReminder> reminders = all(CATEGORY, PeopleReminder.class);
    JsonArray simSuggestions = new JsonArray();

    for (Json simSlot : lib.ad.vaaduka.getActiveVaadukaSimsJson()) {
      Json onlyGraphicalReminder = new Json();
      long createTs = Long.MIN_VALUE;
      String senderSerial = simSlot.getString("serial");

      for (PeopleReminder peopleReminder : reminders) {
        if (lib.string.equals(peopleReminder.payloadReferenceKey, senderSerial)
            && peopleReminder.createTs > createTs) {

          createTs = peopleReminder.createTs;
          onlyGraphicalReminder.put("suggestionCategory", peopleReminder.getSuggestionCategory());
          onlyGraphicalReminder.put("reminderTs", peopleReminder.createTs);
          onlyGraphicalReminder.put("pk", peopleReminder.getPrimaryKey());
        }
      }

      Json simJson = new Json();
      simJson.put("reminder", onlyGraphicalReminder);
      simJson.put("operator", simSlot.getString("operator"));
      simJson.put("circle", simSlot.getString("circle"));
      simJson.put("number", simSlot.optString("number", null));

      simSuggestions.add(simJson);
    }
    return simSuggestions;
  }

  /**
   * Expects each element of totalUsersJsonArray to be a connection id string that has a stored
   * person. Every SIM in that person's simInfo yields one entry, whether or not a reminder
   * matches.
   */
  static JsonArray getLatestReminders(JsonArray totalUsersJsonArray, int numOfSugges) {
    List<PeopleReminder> reminders = all(CATEGORY, PeopleReminder.class);
    JsonArray list = new JsonArray();

    Iterator iterator = totalUsersJsonArray.iterator();
    while (iterator.hasNext()) {
      String vId = (String) iterator.next();

      PeopleModel people = find(PeopleModel.class, PeopleModel.CATEGORY, vId);

      for (Json simJson : (Iterable<Json>) people.getSimInfo()) {
        long createTs = Long.MIN_VALUE;

        Json reminderJson = new Json();
        Json connJson = new Json();

        connJson.put("number", simJson.optString("number", null));
        connJson.put("operator", simJson.getString("operator"));
        connJson.put("circle", simJson.getString("circle"));
        connJson.put("connName", people.getConnectionName());
        connJson.put("vNumber", people.getNumber());

        connJson.put("isDependent", true);

        for (PeopleReminder pRem : reminders) {
          // A reminder qualifies when it belongs to this connection, has no dismiss reason, and
          // its reference key equals the SIM's id. Among those, the newest createTs wins.
          if (lib.string.equals(pRem.connectionId, vId) && pRem.getCreateTs() > createTs
              && lib.string.isBlank(pRem.getReasonToDis())
              && lib.string.equals(pRem.getPayloadReferenceKey(), simJson.getString("id"))) {
            createTs = pRem.getCreateTs();
            reminderJson.put("suggestionCategory", pRem.getSuggestionCategory());

            JsonArray bestPacks = pRem.bestPacks != null ? pRem.bestPacks : new JsonArray();

            // Keeps at most numOfSugges packs. With five packs and numOfSugges 3 the first three
            // remain; with numOfSugges 10 all five remain.
            reminderJson.put("suggestions",
                bestPacks.subList(0, Math.min(numOfSugges, bestPacks.size())));
            reminderJson.put("createTs", pRem.createTs);
            reminderJson.put("key", pRem.getPrimaryKey());
          }
        }

        // An entry without a qualifying reminder has no reminder key. ReminderComparator then
        // reads its createTs as Long.MIN_VALUE, which sorts it after every dated entry.
        if (reminderJson.size() > 0) {
          connJson.put("reminder", reminderJson);
        }

        list.add(connJson);
      }
    }
    // Orders the entries so the newest reminder comes first.
    Collections.sort(list, new ReminderComparator());

    lib.log.trace("reminders:{}", list);
    return list;
  }

  String getReasonToDis() {
    return reasonToDismiss;
  }

  JsonArray getBestPacks() {
    return bestPacks;
  }

  String getPayContext() {
    return payLoadContext;
  }

  String getPayloadReferenceKey() {
    return payloadReferenceKey;
  }

  /**
   * Changes this instance in place and returns it, so dismissReminder can hand it back.
   */
  PeopleReminder setDismiss(String reasonToDismiss) {
    this.reasonToDismiss = reasonToDismiss;
    this.dismissTs = lib.date.getTime();
    return this;
  }

  long getCreateTs() {
    return createTs;
  }

  /**
   * Uses the part of the context before the first "|", so "A|B" gives "A". With no "|", or a "|"
   * at index 0, the whole context goes to PlanCategory.fromAccountType.
   */
  private PlanCategory getSuggestionCategory() {
    String[] arr = payLoadContext.split("\\|");
    String payloadContext =
        payLoadContext.indexOf("|") > 0 ? arr[0] : payLoadContext;
    return PlanCategory.fromAccountType(payloadContext);
  }

  /**
   * Asserts that all three parts are non-blank, then joins them, so "c1", "k1" and "ctx" give
   * "c1|k1|ctx".
   */
  private static String getKey(String connectionId, String payloadReferenceKey, String payLoadContext) {
    lib.asserT(lib.string.isNotBlank(connectionId) && lib.string.isNotBlank(payloadReferenceKey)
        && lib.string.isNotBlank(payLoadContext),
        "blanck key vId: " + connectionId + " refKey: " + payloadReferenceKey + " payContext: "
            + payLoadContext);

    return connectionId + "|" + payloadReferenceKey + "|" + payLoadContext;
  }
}
