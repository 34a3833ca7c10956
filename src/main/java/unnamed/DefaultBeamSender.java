/*
 * Routes offline and online requests straight into hub.ad.beamSync when hub.app.isAdrishya() is
 * true. Otherwise it hands them to the inherited request call, with a method name, an id and a
 * packet holding ServerApi and RequestJson. Every send first checks isVersionBlocked. The
 * id-returning overloads subscribe the caller on the async bus with a 5000 ms timeout and pass
 * that id to the void overload, which reports the outcome through it.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public class DefaultBeamSender extends ApiRequester implements RequestSender {

  private final MuEnvironment hub;
  /**
   * volatile makes the double-checked creation in getDefault publish a fully built instance.
   */
  private volatile static DefaultBeamSender instance;

  /**
   * Only the hub from the first call is kept; later arguments are ignored.
   */
  public static DefaultBeamSender getDefault(MuEnvironment hub) {
    if (instance == null) {
      synchronized (DefaultBeamSender.class) {
        if (instance == null) {
          instance = new DefaultBeamSender(hub);
        }
      }
    }

    return instance;
  }

  private DefaultBeamSender(MuEnvironment hub) {
    super("Beam");
    this.hub = hub;
  }

  /** Does not initiate AutoLogin if required */
  @Override
  public void sendOfflineRequest(String apiTail, Json json) {
    if (isVersionBlocked()) return;

    if (hub.app.isAdrishya()) {
      hub.ad.beamSync.queueRequest(apiTail, json);
    } else {
      Json data = new Json();
      data.put("ServerApi", apiTail);
      data.put("RequestJson", json);

      // No subscription exists here, so Integer.MIN_VALUE, the same value a blocked id-returning
      // call returns, stands in as the id.
      request(hub, "sendOfflineRequest", Integer.MIN_VALUE, data);
    }
  }

  /**
   * Send offline request, Give ack when it is saved in your phone
   */
  @Override
  public int sendOfflineRequestWithAck(Object caller, String apiTail, Json json) {
    if (isVersionBlocked()) return Integer.MIN_VALUE;

    int internalId = hub.asyncBus.subscribe(caller, 5000L);
    sendOfflineRequestWithAck(internalId, apiTail, json);
    return internalId;
  }

  /**
   * Send offline request, Give ack when it is saved in your phone
   */
  @Override
  public void sendOfflineRequestWithAck(int internalId, String apiTail, Json json) {
    if (isVersionBlocked()) return;

    if (hub.app.isAdrishya()) {
      Json packet = new Json();
      int generatedRequestId = hub.ad.beamSync.queueRequest(apiTail, json);
      packet.put("requestId", generatedRequestId);

      // The ack is sent as soon as beamSync has queued the request, carrying the queue's generated
      // id.
      hub.asyncBus.done(hub, internalId, ResponseCode._SUCCESS_, packet);
    } else {
      Json packet = new Json();
      packet.put("ServerApi", apiTail);
      packet.put("RequestJson", json);

      request(hub, "sendOfflineRequestWithAck", internalId, packet);
    }

  }

  /**
   * Send online request, the result comes back through the async bus
   */
  @Override
  public int sendOnlineRequest(Object caller, String apiTail, Json json) {
    if (isVersionBlocked()) return Integer.MIN_VALUE;

    int internalId = hub.asyncBus.subscribe(caller, 5000L);
    sendOnlineRequest(internalId, apiTail, json);

    return internalId;
  }

  /**
   * Send online request, assuming the caller has already subscribed
   */
  @Override
  public void sendOnlineRequest(int internalId, String apiTail, Json json) {
    if (isVersionBlocked()) return;

    if (hub.app.isAdrishya()) {
      Json packet = new Json();

      int sessionInternalId = hub.ad.beamSync.sendRequest(apiTail, json);
      packet.put("requestId", sessionInternalId);

      // The caller's subscription is linked to the beamSync request id for 65000 ms, then
      // acknowledged at once with that id.
      hub.asyncBus.addSubscription(internalId, sessionInternalId, 65000L);
      hub.asyncBus.done(hub, internalId, ResponseCode._SUCCESS_, packet);
    } else {
      Json packet = new Json();
      packet.put("ServerApi", apiTail);
      packet.put("RequestJson", json);

      request(hub, "sendOnlineRequest", internalId, packet);
    }
  }

  /**
   * Blocks requests when device info is set up and the app version is unsupported.
   */
  private boolean isVersionBlocked() {
    // Blocking applies only once device info is done or postInitReq, matching the test in
    // checkPreconditions.
    String deviceInfoState = (String) hub.app.getInitState("deviceInfo", "notDone");
    if (hub.string.equalsAny(deviceInfoState, "done", "postInitReq")) {
      return hub.app.isUnsupportedVersion();
    } else {
      return false;
    }
  }
}
