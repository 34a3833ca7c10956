/*
 * Filters active SIM serials against already-known ones and a stored rejected list, sends the rest
 * for validation, stores serials the validation dropped as rejected, then registers the accepted
 * serials and reports progress to the listener. Responses are matched to requests by the two
 * stored request ids. At exactly 100 percent a UI-ready task is added; checkEligibleSims then
 * reports the outcome.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collection;
import java.util.List;

public final class SimRegistration {

  private static final MuEnvironment services = MuEnvironment.get("RegisterSimsWorker");

  private int validationRequestId;
  private int registrationRequestId;
  /**
   * Holds the serials sent for validation, so the response can be compared against them.
   */
  private JsonArray pendingSerials = new JsonArray();
  private RegistrationListener listener;

  public SimRegistration(RegistrationListener listener) {
    this.listener = listener;
  }

  public void init() {
    final JsonArray globalSetting = (JsonArray) services.app.getGlobalSetting("rejectedSims", new JsonArray());
    for(Json json: (List<Json>) services.ui.uiState.getActiveSancharSims()) {
      final String serial = json.getString("SerialNumber");
      // A serial is pending only if no known SIM has it and it was not rejected earlier.
      if(services.ui.uiState.findVaadukaSimBySerial(serial) == null && !globalSetting.contains(serial))
        pendingSerials.add(serial);
    }

    // With nothing to validate, success is reported without any request.
    if(pendingSerials.isEmpty())
      listener.onSuccess();
    else
      validationRequestId = services.ui.vaaduka.validIndianMncSims(services, SimRegistration.this, pendingSerials);
  }

  private void onResponse(int requestId, ResponseCode respCode, Json data) {

    services.log.trace("onResponse {} {} {}", requestId, respCode, data);

    if(validationRequestId == requestId) {
      if(respCode != ResponseCode._SUCCESS_) {
        listener.onError(respCode);
        return;
      }

      final JsonArray simSerials = data.optNewJsonArray("simSerials");

      // Serials that were not accepted are remembered so they are skipped next time
      Collection<String> mismatchSerials = services.collection.disjunction(pendingSerials, simSerials);
      if(!mismatchSerials.isEmpty()) {
        services.log.error("Adding to rejected serials:{}", services.collection.toString(mismatchSerials));

        // Re-read here so new rejections are appended to whatever is stored now.
        JsonArray globalSetting = (JsonArray) services.app.getGlobalSetting("rejectedSims", new JsonArray());
        for(String mismatchSerial: mismatchSerials)
          globalSetting.add(mismatchSerial);
        services.app.setGlobalSetting("rejectedSims", globalSetting);
      }

      // If validation accepted no serials, there is nothing to register.
      if(simSerials.isEmpty())
        listener.onSuccess();
      else
        registrationRequestId = services.ui.vaaduka.registerSims(services, SimRegistration.this, simSerials);
    }
    else if(registrationRequestId == requestId) {
      // An app error wins over the response code, even on a success code.
      final AppErrorType eError = (AppErrorType) data.opt("appError");
      if(eError != null) {
        listener.onError(eError);
        return;
      }

      if(respCode != ResponseCode._SUCCESS_) {
        listener.onError(respCode);
        return;
      }

      final int percent = data.optInt("progressPercent", 0);
      final int max = data.optInt("progressPercentMax", 0);

      listener.onProgress(percent, max);

      // Only exactly 100 triggers the task; 99 just reports progress.
      if(percent == 100) {
        services.todo.add(services, new UiReadyTask(this));
      }
    }
  }

  private void onEvent(String eventId, Json data) {
    services.log.trace("onEvent {} {}", eventId, data);

    if(services.string.equals(eventId, "UiEvent.UiStateReady.EventId")) {
      // A one-time wait: a later refresh must not end the registration again.
      services.eventBus.unsubscribe(this, "UiEvent.UiStateReady.EventId");
      checkEligibleSims();
    }
  }

  final void checkEligibleSims() {
    final boolean eligible = SimErrorUtil.hasEligibleSancharSerials(services);

    // No eligible serials left counts as success; any remaining means failure.
    if(!eligible)
      listener.onSuccess();
    else
      listener.onFailure();
  }
}
