package in.zalridor.bi.core.receiver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.zalridor.mu.ds.Json;

import unnamed.MuEnvironment;

/**
 * Service that sends a refreshed FCM token to the server
 */

public class FcmInstanceIdService extends FirebaseInstanceIdService {

  private static final MuEnvironment helper = MuEnvironment.get("FcmInstanceIdService");
  private static FcmInstanceIdService instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  public void onTokenRefresh() {
    super.onTokenRefresh();

    String token = FirebaseInstanceId.getInstance().getToken();
    helper.log.info("Firebase onTokenRefresh : {}", token);

    if (helper.string.isBlank(token)) {
      return;
    }

    // If handshake payload is already done, just send the token to server, otherwise subscribe for event
    if (helper.ui.isHandshakePayloadDone()) {
      sendFcmToken(token);

    } else {
      helper.eventBus.subscribe(this, "HandshakePayload.EventId");
    }
  }

  // Handshake payload done: send the pending token
  private void onEvent(String eventName, Json data) {
    helper.eventBus.unsubscribe(this, "HandshakePayload.EventId");

    String token = FirebaseInstanceId.getInstance().getToken();
    sendFcmToken(token);
  }

  private void sendFcmToken(String fcmToken) {
    Json json = new Json();
    Json data = new Json();
    data.put("fcmId", fcmToken);
    json.put("UPDATE_FCM_ID", data);

    helper.beam.sendOfflineRequest("SERVER_EVENTS", json);
    instance = null;
  }
}
