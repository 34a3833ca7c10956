package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI process's copy of the SIM state of the background process: the active vaaduka
 * (registered) SIMs and the active sanchar SIMs the phone reports. It is ready once filled by
 * fromJson, not ready while a refresh is pending, and asks again for the whole state whenever a SIM changes in the background. Each
 * fill posts "UiEvent.UiStateReady.EventId"; a changed registered SIM then posts
 * "UiEvent.SimUpdated.EventId" with its "simSerial", and a SIM added or removed posts
 * "UiEvent.SimInserted.EventId", on which the screens rebuild their SIM pages.
 */
public final class UiState {

    private static final MuEnvironment mu = MuEnvironment.get("UiState");

    private final List<Json> vaadukaSims = new ArrayList<>();
    private final List<Json> sancharSims = new ArrayList<>();
    private boolean ready;

    private int refreshReqId = -1;
    /**
     * The UiEvent posted once the refresh asked for by the last SIM event arrives, or null.
     */
    private String pendingEventId;
    private Json pendingEventData;

    /**
     * Fills the state from the {vaadukaSims, sancharSims} Json of the handshake.
     */
    public void fromJson(Json uiStateJson) {
        fill(uiStateJson);
        mu.eventBus.subscribe(this, "Vaaduka.SimInserted.eventId", "Vaaduka.SimUpdated.eventId",
                "Vaaduka.SimRemoved.eventId", "Doorsanchar.SimInserted.EventId", "Doorsanchar.SimUpdated.EventId",
                "Doorsanchar.SimRemoved.EventId");
        mu.eventBus.post(mu, "UiEvent.UiStateReady.EventId", new Json());
    }

    private void fill(Json uiStateJson) {
        vaadukaSims.clear();
        sancharSims.clear();
        for (Object sim : uiStateJson.optList("vaadukaSims"))
            vaadukaSims.add((Json) sim);
        for (Object sim : uiStateJson.optList("sancharSims"))
            sancharSims.add((Json) sim);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public List<Json> getActiveVaadukaSims() {
        return new ArrayList<>(vaadukaSims);
    }

    public List<Json> getActiveSancharSims() {
        return new ArrayList<>(sancharSims);
    }

    public int getActiveVaadukaSimsCount() {
        return vaadukaSims.size();
    }

    /**
     * Null when no active registered SIM has this serial.
     */
    public Json findVaadukaSimBySerial(String simSerial) {
        for (Json sim : vaadukaSims) {
            if (mu.string.equals(sim.optString("serial", null), simSerial))
                return sim;
        }
        return null;
    }

    private void onEvent(String eventId, Json eventData) {
        switch (eventId) {
            case "Vaaduka.SimInserted.eventId":
            case "Vaaduka.SimRemoved.eventId":
                pendingEventId = "UiEvent.SimInserted.EventId";
                pendingEventData = new Json();
                break;

            case "Vaaduka.SimUpdated.eventId": {
                // A pending insert or removal already rebuilds every page.
                if (!mu.string.equals(pendingEventId, "UiEvent.SimInserted.EventId")) {
                    pendingEventId = "UiEvent.SimUpdated.EventId";
                    pendingEventData = new Json();
                    pendingEventData.put("simSerial", eventData.optNewJson("vaadukaSim").optString("serial", null));
                }
                break;
            }
            default:
                // Sanchar SIM changes only refresh the state.
                break;
        }
        // Stale until the refresh arrives: whoever needs the state waits for UiStateReady.
        ready = false;
        refreshReqId = mu.ui.vaaduka.getUiStateData(mu, this);
    }

    private void onResponse(int reqId, ResponseCode responseCode, Json data) {
        if (reqId != refreshReqId)
            return;
        if (responseCode != ResponseCode._SUCCESS_) {
            mu.log.warn("UI state refresh failed {} {}", responseCode, data);
            return;
        }
        fill(data.optNewJson("uiStateData"));
        mu.eventBus.post(mu, "UiEvent.UiStateReady.EventId", new Json());

        if (pendingEventId != null) {
            String eventId = pendingEventId;
            Json eventData = pendingEventData;
            pendingEventId = null;
            pendingEventData = null;
            mu.eventBus.post(mu, eventId, eventData);
        }
    }

    @Override
    public String toString() {
        return "UiState{vaadukaSims: " + vaadukaSims + ", sancharSims: " + sancharSims + "}";
    }
}
