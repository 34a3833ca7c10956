// Stand-in for the app's server (stubs/): the answers of the APIs that the app sends through the
// beam, computed from each request, from what each client registered before and from the master
// data (MasterData); plus the piggy-backed values the app reads from every reply (__session__,
// __config__, __currentTime__, __device__, __server_alert__, sync_hash/sync_data) and the
// __suggestion__ it computes. A billing stand-in: it never reports a payment as completed.
package in.zalridor.bi.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ServerApis {

  /** An error reply: status 555 with the tag in "error", and any fields the caller reads. */
  static final class ApiError extends Exception {
    final JSONObject json;

    ApiError(String error) {
      super(error);
      json = new JSONObject(Collections.singletonMap("error", error));
    }

    JSONObject toJson() {
      return json;
    }
  }

  /** What one registered device told the server. */
  static final class Client {
    final String deviceId;
    final String clientId;
    final int userId;
    JSONObject device;
    String deviceCode;
    String loginHandle;
    /** The SIMs of the last REGISTER_SIMS, by their id (serial number). */
    final Map<String, JSONObject> sims = new ConcurrentHashMap<>();
    /** Suggestions by SIM id, as last computed. */
    final JSONObject suggestions = new JSONObject();
    /** Every other request it sent, by API name. */
    final JSONObject records = new JSONObject();
    /** Alerts waiting to be handed to it. */
    final JSONArray alerts = new JSONArray();

    Client(String deviceId, String clientId, int userId) {
      this.deviceId = deviceId;
      this.clientId = clientId;
      this.userId = userId;
    }
  }

  private final MasterData master;
  private final BeamServer server;
  private final AtomicInteger counter = new AtomicInteger(1);
  private final Map<String, Client> byDeviceId = new ConcurrentHashMap<>();
  private final Map<String, Client> byHandle = new ConcurrentHashMap<>();
  private final Map<String, Client> byClientId = new ConcurrentHashMap<>();
  /** Every SIM any client marked, by its id: the number and postpaid flag it gave. */
  private final Map<String, JSONObject> markedSims = new ConcurrentHashMap<>();
  /** Orders by id. */
  private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
  /** Connections by id: {dependent, principal (device ids), dependentMsisdn, principalMsisdn}. */
  private final Map<String, JSONObject> connections = new ConcurrentHashMap<>();

  /** Where what the clients registered is kept between runs; null keeps it in memory only. */
  private File stateFile;

  ServerApis(MasterData master, BeamServer server) {
    this.master = master;
    this.server = server;
  }

  /** Keeps the registry in the file, reading what an earlier run left there. */
  void keepIn(File file) throws IOException, JSONException {
    stateFile = file;
    if (!file.exists()) return;
    JSONObject state = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    counter.set(state.getInt("counter"));
    JSONArray clients = state.getJSONArray("clients");
    for (int i = 0; i < clients.length(); i++) {
      JSONObject saved = clients.getJSONObject(i);
      Client client = new Client(saved.getString("deviceId"), saved.getString("clientId"), saved.getInt("userId"));
      client.device = saved.optJSONObject("device");
      client.deviceCode = saved.optString("deviceCode", null);
      // The session it had goes on, as a server's sessions outlive its restarts.
      client.loginHandle = saved.optString("loginHandle", null);
      if (client.loginHandle != null) {
        server.keepSession(client.loginHandle, BeamServer.unhex(saved.getString("sessionKey")));
        byHandle.put(client.loginHandle, client);
      }
      JSONObject sims = saved.getJSONObject("sims");
      for (String id : keys(sims)) client.sims.put(id, sims.getJSONObject(id));
      copy(saved.getJSONObject("suggestions"), client.suggestions);
      copy(saved.getJSONObject("records"), client.records);
      byDeviceId.put(client.deviceId, client);
      byClientId.put(client.clientId, client);
    }
    for (Map.Entry<String, Map<String, JSONObject>> table : tables().entrySet()) {
      JSONObject rows = state.getJSONObject(table.getKey());
      for (String id : keys(rows)) table.getValue().put(id, rows.getJSONObject(id));
    }
  }

  /** Writes the registry to its file, after each request. */
  synchronized void save() throws IOException, JSONException {
    if (stateFile == null) return;
    JSONObject state = new JSONObject().put("counter", counter.get());
    JSONArray clients = new JSONArray();
    for (Client client : byDeviceId.values()) {
      clients.put(new JSONObject().put("deviceId", client.deviceId).put("clientId", client.clientId)
          .put("userId", client.userId).put("device", client.device).put("deviceCode", client.deviceCode)
          .put("loginHandle", server.sessionKey(client.loginHandle) == null ? null : client.loginHandle)
          .put("sessionKey", server.sessionKey(client.loginHandle) == null ? null : BeamServer.hex(server.sessionKey(client.loginHandle)))
          .put("sims", new JSONObject(client.sims)).put("suggestions", client.suggestions).put("records", client.records));
    }
    state.put("clients", clients);
    for (Map.Entry<String, Map<String, JSONObject>> table : tables().entrySet())
      state.put(table.getKey(), new JSONObject(table.getValue()));
    Files.write(stateFile.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
  }

  private Map<String, Map<String, JSONObject>> tables() {
    Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    tables.put("markedSims", markedSims);
    tables.put("orders", orders);
    tables.put("connections", connections);
    return tables;
  }

  private static List<String> keys(JSONObject json) {
    List<String> keys = new ArrayList<>();
    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
    return keys;
  }

  private static void copy(JSONObject from, JSONObject to) throws JSONException {
    for (String key : keys(from)) to.put(key, from.get(key));
  }

  static boolean isDeviceAuthApi(String api) {
    return api.equals("REGISTER_DEVICE_USER") || api.equals("DEVICE_LOGIN_USER");
  }

  Client clientOf(String loginHandle, String clientId) {
    Client client = loginHandle != null ? byHandle.get(loginHandle) : null;
    if (client == null && clientId != null) client = byClientId.get(clientId);
    return client;
  }

  JSONObject answer(String api, JSONObject request, Client client, String appVersion) throws ApiError, JSONException {
    // An app older than the least version served is told to update.
    if (master.refuses(appVersion)) throw new ApiError("VERSION_NOT_PERMITTED");
    JSONObject reply = new JSONObject();
    switch (api) {
      case "REGISTER_DEVICE_USER":
        return register(request);
      case "DEVICE_LOGIN_USER":
        return login(request);
      case "MASTER_SYNC":
        // The master data itself goes back piggy-backed, as with every reply.
        return reply;
      case "APP_EXCEPTION":
      case "DATA_EXCEPTION":
        // Sent with the client's key alone: kept under the client when it names itself.
        if (client != null) record(client, api, request);
        return reply;
      default:
        break;
    }

    // Everything else is a login API: the session's client must be known.
    if (client == null) throw new ApiError("NEED_LOGIN");
    switch (api) {
      case "REGISTER_SIMS":
        return registerSims(client, request);
      case "MARK_SIM":
        markSim(client, request);
        return reply;
      case "SUGGESTION_INIT":
        suggest(client, request.optJSONObject("suggestion"));
        return reply.put("__suggestion__", new JSONObject(client.suggestions.toString()));
      case "GET_SUGGESTIONS":
        suggest(client, null);
        return reply.put("__suggestion__", new JSONObject(client.suggestions.toString()));
      case "CREATE_RECHARGE_ORDER":
        return createOrder(client, request);
      case "APP_PAYMENT_DONE":
        return paymentDone(client, request);
      case "SEND_BILL":
        return sendBill(client, request);
      case "GET_THIRD_PARTY_OFFERS":
        reply.put("catWiseOffers", master.offersFor(operatorsOf(client)));
        return reply;
      case "ADD_CONNECTION":
        return addConnection(client, request);
      case "DELETE_CONNECTION":
        return deleteConnection(client, request);
      case "ACCEPT_CONNECTION":
        acceptConnection(client, request);
        return reply;
      case "SERVER_ALERT":
        forwardAlerts(client, request.optJSONArray("messages"));
        return reply;
      case "GET_SERVER_ALERTS":
        reply.put("result", takeAlerts(client));
        return reply;
      case "SERVER_EVENTS":
      case "UPDATE_CLIENT_SETTINGS":
      case "USER_ACTIVATED":
      case "FEEDBACK_SUBMIT":
      case "DAY_ANALYTICS":
      case "SUBMIT_RECHARGE_RECORD":
      case "SUBMIT_INSTALL_RECORD":
      case "BM_SUBMIT":
      case "UC_SUBMIT":
      case "UC_PULL_REPORT":
      case "UC_PULL_CHARGED":
        record(client, api, request);
        return reply;
      default:
        // An API this server does not serve: the app drops such a packet.
        throw new ApiError("FAILED_PERMANENTLY");
    }
  }

  /** Adds what the app reads from any reply. */
  void piggyBack(JSONObject reply, JSONObject request, Client client) throws JSONException {
    reply.put("__currentTime__", System.currentTimeMillis());
    master.addSync(reply, request.optString("mu-sync_hash", ""));
    if (client == null) return;
    // A device code the server has not acknowledged (ts 0) is taken, and the device is asked for
    // its details.
    JSONObject deviceCode = request.optJSONObject("__device__");
    if (deviceCode != null && deviceCode.optLong("ts", 0) == 0) {
      client.deviceCode = deviceCode.optString("code", null);
      reply.put("__device__", new JSONObject().put("ts", System.currentTimeMillis()).put("sendDeviceInfo", true));
    }
    if (client.alerts.length() > 0 && !reply.has("result")) {
      reply.put("__server_alert__", new JSONObject().put("result", takeAlerts(client)));
    }
  }

  // ---- device registration and login ----

  private JSONObject register(JSONObject request) throws ApiError, JSONException {
    JSONObject device = request.optJSONObject("device");
    if (device == null) throw new ApiError("INVALID_PARAMS");
    JSONObject unsupported = master.unsupported(device.optString("model"));
    if (unsupported != null) {
      ApiError error = new ApiError("FAILED_PERMANENTLY");
      error.json.put("codeBug", "DEVICE_NOT_SUPPORTED").put("msg", unsupported.toString());
      throw error;
    }
    // A device registering again keeps its id: found by the id it sends, else by its Android id.
    Client client = byDeviceId.get(request.optString("zalridorDeviceId", ""));
    String androidId = device.optString("id", "");
    for (Client c : byDeviceId.values()) {
      if (client == null && !androidId.isEmpty() && androidId.equals(c.device.optString("id"))) client = c;
    }
    if (client == null) {
      int n = counter.getAndIncrement();
      client = new Client("D" + n, "C" + n, n);
      byDeviceId.put(client.deviceId, client);
      byClientId.put(client.clientId, client);
    }
    client.device = device;
    JSONObject reply = startSession(client, request.optString("oldLoginHandle", null));
    reply.put("zalridorDeviceId", client.deviceId);
    reply.put("__config__", master.userConfig());
    reply.put("client_app", master.clientApps());
    return reply;
  }

  private JSONObject login(JSONObject request) throws ApiError, JSONException {
    Client client = byDeviceId.get(request.optString("zalridorDeviceId", ""));
    if (client == null) throw new ApiError("INCORRECT_UID_PWD");
    return startSession(client, request.optString("oldLoginHandle", null));
  }

  /** A new session key under a new login handle; the old handle no longer works. */
  private JSONObject startSession(Client client, String oldLoginHandle) throws JSONException {
    for (String old : new String[]{oldLoginHandle, client.loginHandle}) {
      if (old != null && byHandle.get(old) == client) {
        byHandle.remove(old);
        server.dropSession(old);
      }
    }
    client.loginHandle = server.newSession(server.randomBytes(16));
    byHandle.put(client.loginHandle, client);

    JSONObject session = new JSONObject();
    session.put("login_handle", client.loginHandle);
    session.put("userId", client.userId);
    return new JSONObject().put("__session__", session);
  }

  // ---- SIMs and suggestions ----

  private JSONObject registerSims(Client client, JSONObject request) throws ApiError, JSONException {
    JSONArray sims = request.optJSONArray("sims");
    if (sims == null) throw new ApiError("INVALID_PARAMS");
    JSONArray answer = new JSONArray();
    for (int i = 0; i < sims.length(); i++) {
      JSONObject sim = sims.getJSONObject(i);
      String id = sim.optString("id", "");
      if (id.isEmpty()) throw new ApiError("INVALID_PARAMS");
      client.sims.put(id, sim);

      // The number is known once some client marked this SIM with it.
      JSONObject marked = markedSims.get(id);
      JSONObject result = new JSONObject();
      result.put("simSerial", id);
      result.put("number", marked != null ? marked.optString("number", "") : "");
      result.put("postpaid", marked != null && marked.optBoolean("postpaid", false));
      result.put("confirmed", marked != null && marked.optBoolean("confirmed", false));
      answer.put(result);
    }
    JSONObject reply = new JSONObject().put("sims", answer);
    if (request.has("suggestion")) {
      suggest(client, request.optJSONObject("suggestion"));
      reply.put("__suggestion__", new JSONObject(client.suggestions.toString()));
    }
    return reply;
  }

  private void markSim(Client client, JSONObject request) throws ApiError, JSONException {
    String id = request.optString("id", "");
    if (id.isEmpty()) throw new ApiError("INVALID_PARAMS");
    JSONObject sim = client.sims.containsKey(id) ? client.sims.get(id) : new JSONObject();
    for (String key : MasterData.keys(request)) {
      if (!key.startsWith("mu-") && !key.startsWith("__")) sim.put(key, request.get(key));
    }
    client.sims.put(id, sim);
    markedSims.put(id, sim);
  }

  /**
   * Suggests, for each of the client's SIMs, the plans of its operator and circle in each plan
   * category, best value for money first. The usage the client reports names its SIMs (each day's
   * call entries carry serial, operator and circle), and the days with calls and data use make the
   * usage text.
   */
  private void suggest(Client client, JSONObject usage) throws JSONException {
    Map<String, Integer> callDays = new HashMap<>();
    int dataDays = 0;
    if (usage != null) {
      record(client, "SUGGESTION_INIT", usage);
      JSONObject calls = usage.optJSONObject("dsCallEntries");
      for (String date : calls == null ? new ArrayList<String>() : MasterData.keys(calls)) {
        JSONArray entries = calls.optJSONArray(date);
        for (int i = 0; entries != null && i < entries.length(); i++) {
          JSONObject entry = entries.getJSONObject(i);
          String serial = entry.optString("serial", "");
          if (serial.isEmpty()) continue;
          callDays.put(serial, callDays.getOrDefault(serial, 0) + 1);
          if (!client.sims.containsKey(serial)) {
            client.sims.put(serial, new JSONObject().put("id", serial).put("operator", entry.optString("operator"))
                .put("circle", entry.optString("circle")));
          }
        }
      }
      JSONObject data = usage.optJSONObject("dsDataEntries");
      dataDays = data == null ? 0 : data.length();
    }

    for (JSONObject sim : client.sims.values()) {
      String id = sim.optString("id", "");
      if (id.isEmpty()) continue;
      JSONObject perCategory = new JSONObject();
      for (String category : MasterData.SUGGESTED_CATEGORIES) {
        JSONArray plans = master.suggestPlans(sim.optString("operator"), sim.optString("circle"), category);
        if (plans.length() == 0) continue;
        JSONObject suggestion = new JSONObject();
        suggestion.put("usageText", "Based on " + callDays.getOrDefault(id, 0) + " days of calls and " + dataDays + " days of data use");
        suggestion.put("suggestion", plans);
        perCategory.put(category, suggestion);
      }
      client.suggestions.put(id, perCategory);
    }
  }

  private List<String> operatorsOf(Client client) throws JSONException {
    List<String> operators = new ArrayList<>();
    for (JSONObject sim : client.sims.values()) operators.add(sim.optString("operator"));
    return operators;
  }

  // ---- recharge orders (a billing stand-in: no payment is ever completed) ----

  private JSONObject createOrder(Client client, JSONObject request) throws JSONException {
    JSONObject order = new JSONObject();
    order.put("orderId", "O" + counter.getAndIncrement());
    int amount = request.optInt("amount", 0);
    String number = request.optString("rechargeNumber", "");
    boolean valid = amount > 0 && number.replaceAll("\\D", "").length() >= 10
        && master.find("operator", request.optString("operator")) != null;
    order.put("orderStatus", valid ? "ORDER_STATUS_CREATED" : "ORDER_STATUS_FAILED");
    order.put("client", client.deviceId);
    order.put("request", request);
    orders.put(order.getString("orderId"), order);
    record(client, "CREATE_RECHARGE_ORDER", request);

    JSONObject orderObj = new JSONObject();
    orderObj.put("orderId", order.getString("orderId"));
    orderObj.put("partnerOrderRef", order.getString("orderId"));
    orderObj.put("orderStatus", order.getString("orderStatus"));
    return new JSONObject().put("orderObj", orderObj);
  }

  private JSONObject paymentDone(Client client, JSONObject request) throws JSONException {
    record(client, "APP_PAYMENT_DONE", request);
    JSONObject order = orders.get(request.optString("orderId", ""));
    JSONObject result = new JSONObject();
    if (order == null || !order.getString("client").equals(client.deviceId)
        || !order.getString("orderStatus").equals("ORDER_STATUS_CREATED")) {
      result.put("orderStatus", "FAILED");
      result.put("errorType", "PAYMENT_ERROR");
    } else {
      // No payment is ever confirmed here, so the order stays pending.
      result.put("orderStatus", "PENDING");
      result.put("errorType", "PAYMENT_ERROR");
    }
    return new JSONObject().put("result", result);
  }

  private JSONObject sendBill(Client client, JSONObject request) throws ApiError, JSONException {
    String email = request.optString("emailId", "");
    if (!email.matches("[^@\\s]+@[^@\\s]+") || request.optString("simSerial", "").isEmpty()) {
      throw new ApiError("INVALID_PARAMS");
    }
    // No mail leaves this machine: the bill is kept with the client.
    record(client, "SEND_BILL", request);
    return new JSONObject().put("emailId", email);
  }

  // ---- people: dependents and principals ----

  private JSONObject addConnection(Client client, JSONObject request) throws JSONException {
    String msisdn = lastTen(request.optString("connectionMsisdn", ""));
    Client principal = null;
    String ownNumber = null;
    for (JSONObject sim : markedSims.values()) {
      if (lastTen(sim.optString("number", "")).equals(msisdn) && !msisdn.isEmpty()) {
        for (Client c : byDeviceId.values()) {
          if (c.sims.containsValue(sim)) principal = c;
        }
      }
    }
    for (JSONObject sim : client.sims.values()) {
      if (!sim.optString("number", "").isEmpty()) ownNumber = sim.optString("number");
    }
    if (ownNumber == null) return new JSONObject().put("error", "UNREGISTERED_DEPENDENT");
    if (principal == null || principal == client) return new JSONObject().put("error", "UNREGISTERED_PRINCIPAL");

    String id = "CN" + counter.getAndIncrement();
    JSONObject connection = new JSONObject();
    connection.put("dependent", client.deviceId);
    connection.put("principal", principal.deviceId);
    connection.put("dependentMsisdn", ownNumber);
    connection.put("principalMsisdn", msisdn);
    connections.put(id, connection);
    principal.alerts.put(alert("ADD_CONNECTION", id, ownNumber, "Dependent", simInfo(client)));

    JSONObject result = new JSONObject();
    result.put("verifiedConnectionId", id);
    result.put("notified", true);
    return new JSONObject().put("result", result);
  }

  private void acceptConnection(Client client, JSONObject request) throws JSONException {
    String id = request.optString("verifiedConnectionId", "");
    JSONObject connection = connections.get(id);
    if (connection == null || !connection.getString("principal").equals(client.deviceId)) return;
    connection.put("accepted", true);
    Client dependent = byDeviceId.get(connection.getString("dependent"));
    if (dependent != null) {
      dependent.alerts.put(alert("ACCEPT_CONNECTION", id, connection.getString("principalMsisdn"), "Principal", simInfo(client)));
    }
  }

  private JSONObject deleteConnection(Client client, JSONObject request) throws JSONException {
    String id = request.optString("verifiedConnectionId", "");
    JSONObject connection = connections.get(id);
    if (connection == null) return new JSONObject().put("error", "NO_CONNECTION");
    boolean isDependent = connection.getString("dependent").equals(client.deviceId);
    if (!isDependent && !connection.getString("principal").equals(client.deviceId)) {
      return new JSONObject().put("error", "NO_CONNECTION");
    }
    connections.remove(id);
    Client other = byDeviceId.get(connection.getString(isDependent ? "principal" : "dependent"));
    if (other != null) {
      other.alerts.put(alert("DELETE_CONNECTION", id,
          connection.getString(isDependent ? "dependentMsisdn" : "principalMsisdn"), isDependent ? "Dependent" : "Principal", null));
    }
    return new JSONObject();
  }

  /** SERVER_ALERT messages go to the other side of their connection. */
  private void forwardAlerts(Client client, JSONArray messages) throws JSONException {
    if (messages == null) return;
    for (int i = 0; i < messages.length(); i++) {
      JSONObject message = messages.getJSONObject(i);
      String id = message.optString("connectionId", "");
      JSONObject connection = connections.get(id);
      if (connection == null) continue;
      boolean fromDependent = connection.getString("dependent").equals(client.deviceId);
      Client other = byDeviceId.get(connection.getString(fromDependent ? "principal" : "dependent"));
      if (other == null) continue;
      JSONObject alert = new JSONObject(message.toString());
      alert.put("notificationType", "SERVER_ALERT");
      JSONObject payload = alert.optJSONObject("payload") != null ? alert.getJSONObject("payload") : new JSONObject();
      payload.put("connectionId", id);
      alert.put("payload", payload);
      other.alerts.put(alert);
    }
  }

  private static JSONObject alert(String type, String connectionId, String msisdn, String role, JSONObject details) throws JSONException {
    JSONObject payload = new JSONObject();
    payload.put("connectionId", connectionId);
    payload.put("connectionMsisdn", msisdn);
    payload.put("role", role);
    if (details != null) payload.put("connDetails", details);
    return new JSONObject().put("notificationType", type).put("payload", payload);
  }

  /** The connection's SIMs as the app keeps them: number, operator and circle. */
  private static JSONObject simInfo(Client client) throws JSONException {
    JSONArray sims = new JSONArray();
    for (JSONObject sim : client.sims.values()) {
      if (sim.optString("number", "").isEmpty()) continue;
      sims.put(new JSONObject().put("number", sim.optString("number")).put("operator", sim.optString("operator"))
          .put("circle", sim.optString("circle")));
    }
    return new JSONObject().put("simInfo", sims);
  }

  private static JSONArray takeAlerts(Client client) throws JSONException {
    synchronized (client.alerts) {
      JSONArray taken = new JSONArray(client.alerts.toString());
      while (client.alerts.length() > 0) client.alerts.remove(0);
      return taken;
    }
  }

  private static String lastTen(String number) {
    String digits = number.replaceAll("\\D", "");
    return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
  }

  private static void record(Client client, String api, JSONObject request) throws JSONException {
    synchronized (client.records) {
      if (!client.records.has(api)) client.records.put(api, new JSONArray());
      client.records.getJSONArray(api).put(request);
    }
  }
}
