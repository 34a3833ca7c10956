/*
 * Keeps Firebase user properties in step with app state by reacting to event-bus events and
 * copying account, verification, SIM, init-state and client-preference values into properties. The
 * constructor subscribes this object to the events, and onEvent picks the sync routine for each
 * event name. Every value goes out through setUserProperty, which validates it before handing it
 * to the owner's firebaseWrapper. SIM data comes either from the UI state or from an asynchronous
 * request whose id is kept in owner.counter and matched in onResponse.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

final class UserPropertyUpdater {

  final FirebaseAnalyticsTracker owner;

  UserPropertyUpdater(FirebaseAnalyticsTracker owner) {
    this.owner = owner;
    // Events are handled from construction on. The UI-ready event is not in this list and is added
    // only on demand by onEvent.
    FirebaseAnalyticsTracker.logger.eventBus.subscribe(this, "HandshakePayload.EventId",
        "__session__", "UPDATE_CLIENT_PREF", "UiEvent.SimInserted.EventId",
        "UiEvent.SimUpdated.EventId", "Analytics.EventId", "INIT_STATE",
        "UserVerification.Result.EventId", "UserVerification.Email.EventId");
  }

  private void onEvent(String event, Json eventJson) {

    FirebaseAnalyticsTracker.logger.log.trace("User Properties onEvent {} {}", event, eventJson);

    switch (event) {
      case "HandshakePayload.EventId":
        syncEmailFromAccounts();
        break;

      case "UPDATE_CLIENT_PREF":
        syncClientPrefProps();
        break;

      case "INIT_STATE":
        syncInitStateProps();
        break;

      case "UiEvent.SimInserted.EventId":
        // When the UI state is not ready yet, the sync is deferred by subscribing to the ready
        // event; that case syncs once and then unsubscribes, so the deferral happens only once.
        if (FirebaseAnalyticsTracker.logger.ui.uiState.isReady()) {
          syncSimProperties(FirebaseAnalyticsTracker.logger.ui.uiState.getActiveVaadukaSims());
        } else {
          FirebaseAnalyticsTracker.logger.eventBus.subscribe(this, "UiEvent.UiStateReady.EventId");
        }
        break;

      case "UiEvent.UiStateReady.EventId":
        if (FirebaseAnalyticsTracker.logger.ui.uiState.isReady()) {
          syncSimProperties(FirebaseAnalyticsTracker.logger.ui.uiState.getActiveVaadukaSims());
          FirebaseAnalyticsTracker.logger.eventBus.unsubscribe(this, "UiEvent.UiStateReady.EventId");
        }
        break;

      case "UiEvent.SimUpdated.EventId":
        // The returned request id is remembered so that onResponse can ignore replies to any
        // earlier request.
        owner.counter = FirebaseAnalyticsTracker.logger.ui.vaaduka.getActiveVaadukaSimList(
            FirebaseAnalyticsTracker.logger, this);
        break;

      case "UserVerification.Result.EventId":
        // Verified properties are resynced only when the result carries no error or a blank one.
        String error = eventJson.optString("error", null);
        if (FirebaseAnalyticsTracker.logger.string.isBlank(error)) {
          syncVerifiedUserProps();
        }
        break;

      case "UserVerification.Email.EventId":
        String emailId = eventJson.getString("emailId");
        if (FirebaseAnalyticsTracker.logger.string.isNotBlank(emailId)) {
          setUserProperty("ver_email", emailId);
        }
        break;
    }
  }

  /**
   * Only successful replies whose id equals the latest stored request id update the SIM
   * properties.
   */
  private void onResponse(int requestId, ResponseCode responseCode, Json responseJson) {
    if (responseCode != ResponseCode._SUCCESS_)
      return;

    if (requestId == owner.counter) {
      syncSimProperties(responseJson.optNewJsonArray("simList"));
    }
  }// onResponse

  private void syncEmailFromAccounts() {

    ArrayList<String> emailList = FirebaseAnalyticsTracker.logger.android.getGoogleAccounts();
    // Only the first Google account is used.
    if (emailList.size() > 0) {
      setUserProperty("email_id", emailList.get(0));
    }

    syncVerifiedUserProps();
  }

  private void syncVerifiedUserProps() {
    String emailId = (String) FirebaseAnalyticsTracker.logger.app.getGlobalSetting("emailId", null);
    if (FirebaseAnalyticsTracker.logger.string.isNotBlank(emailId)) {
      setUserProperty("ver_email", emailId);
    }

    Object verifiedId = FirebaseAnalyticsTracker.logger.app.getGlobalSetting("verifiedId", null);
    // Settings may be non-string values, so they are converted with String.valueOf, while null
    // stays null and the blank check skips it.
    String deviceId = verifiedId == null ? null : String.valueOf(verifiedId);
    if (FirebaseAnalyticsTracker.logger.string.isNotBlank(deviceId)) {
      setUserProperty("ver_id", deviceId);
    }

    Object verifiedNumber = FirebaseAnalyticsTracker.logger.app.getGlobalSetting("number", null);
    String number = verifiedNumber == null ? null : String.valueOf(verifiedNumber);
    if (FirebaseAnalyticsTracker.logger.string.isNotBlank(number)) {
      setUserProperty("ver_number", number);
    }
  }

  private void syncSimProperties(List simList) {

    // An empty list leaves all SIM properties unchanged rather than writing NA values.
    if (simList.isEmpty())
      return;

    // Two placeholder entries, one for each slot index 0 and 1. An entry whose slot is missing or
    // outside that range is skipped, and a later entry for the same slot replaces an earlier one.
    List<Json> logicalSims = new ArrayList<>(2);
    logicalSims.add(new Json());
    logicalSims.add(new Json());
    for (Object obj : simList) {
      Json simDetails = (Json) obj;
      int slot = simDetails.optInt("slot", -1);
      if (slot < 0 || slot > 1) {
        continue;
      }
      logicalSims.set(slot, simDetails);
    }

    Json logicalSimOne = logicalSims.get(0);
    Json logicalSimTwo = logicalSims.get(1);
    String simOp1 = "NA", simCir1 = "NA", simPostpaid1 = "NA";
    String simOp2 = "NA", simCir2 = "NA", simPostpaid2 = "NA";

    // An empty slot keeps the NA defaults; for example, a list holding only a slot 1 entry gives
    // sim_1 "NA|NA", while sim_2 gets that SIM's operator and circle.
    if (!logicalSimOne.isEmpty()) {
      simOp1 = logicalSimOne.getString("op");
      simCir1 = logicalSimOne.getString("cir");
      simPostpaid1 = String.valueOf(logicalSimOne.optBoolean("postpaid", false));
    }

    setUserProperty("sim_1", simOp1 + "|" + simCir1);

    if (!logicalSimTwo.isEmpty()) {
      simOp2 = logicalSimTwo.getString("op");
      simCir2 = logicalSimTwo.getString("cir");
      simPostpaid2 = String.valueOf(logicalSimTwo.optBoolean("postpaid", false));
    }

    setUserProperty("sim_2", simOp2 + "|" + simCir2);
    setUserProperty("sim_op", simOp1 + "|" + simOp2);
    setUserProperty("sim_cr", simCir1 + "|" + simCir2);
    setUserProperty("sim_post", simPostpaid1 + "|" + simPostpaid2);
  }

  private void syncInitStateProps() {

    // A missing language reaches setUserProperty as null and is rejected there with a warning.
    setUserProperty("app_lng_code", (String) FirebaseAnalyticsTracker.logger.app.getInitState(
        "language", null));

    String uDeviceId = (String) FirebaseAnalyticsTracker.logger.app.getInitState("zalridorDeviceId",
        null);
    if (FirebaseAnalyticsTracker.logger.string.isNotBlank(uDeviceId)) {
      setUserProperty("zalridor_device_id", uDeviceId);
    }

    String uDeviceCode = (String) FirebaseAnalyticsTracker.logger.app.getInitState("zalridorDeviceId",
        null);
    if (FirebaseAnalyticsTracker.logger.string.isNotBlank(uDeviceCode)) {
      setUserProperty("zalridor_device_code", uDeviceCode);
    }
  }

  private void syncClientPrefProps() {

    String notiPersistentOn = (String) FirebaseAnalyticsTracker.logger.app.getClientPref(
        "ClientPref.notifyPersistent", "off");

    String notiPersistentTheme = (String) FirebaseAnalyticsTracker.logger.app.getClientPref(
        "ClientPref.notificationTheme", null);

    setUserProperty("noti_persistent_on", notiPersistentOn);
    // The theme preference defaults to null, so when it is unset it is logged as invalid and not
    // sent.
    setUserProperty("noti_persistent_theme", notiPersistentTheme);
  }

  final void setUserProperty(String prop, String value) {

    // The Firebase length restrictions for user properties are 24 and 36 chars.
    boolean isValid = FirebaseAnalyticsTracker.logger.string.isNotBlank(prop)
        && prop.length() <= 24 && FirebaseAnalyticsTracker.logger.string.isNotBlank(
        value) && value.length() <= 36;

    // Invalid pairs are logged and dropped without being sent; for example, a 40-character value
    // fails the 36-character limit.
    if (!isValid) {
      FirebaseAnalyticsTracker.logger.log.warn("Invalid Firebase User Property {} {}", prop, value);
      return;
    }

    FirebaseAnalyticsTracker.logger.log.info("Setting Firebase User Property : {} {}", prop,
        value);
    owner.firebaseWrapper.setUserProperty(prop, value);
  }

}// End of Class
