/*
 * Wraps one server reply as a response code, a JSON body, an optional client id and optional key
 * bytes. The full constructor moves every key listed in DataKeys.All out of the raw JSON into a
 * separate side map and keeps the rest as data. applyPiggyData then pushes those side values into
 * the shared environment: the client id, the key bytes as sync key, the server time, a master-sync
 * event and one event per broadcast key present. The side values take effect only if
 * applyPiggyData is called after construction.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Arrays;

final class BeamResponse {

    /**
     * Used here only for its crypto helper when formatting the key in toString.
     */
    private static final MuEnvironment logger = MuEnvironment.get("BeamResponse");

    public final ResponseCode code;
    public final Json data;
    private final Json piggyData;
    private final String clientId;

    /**
     * Handed to beamSync as the sync key in applyPiggyData when not null.
     */
    private final byte[] rawBytes;

    /**
     * Carries no client id and an empty side map, so applyPiggyData can only apply the key bytes
     * here.
     */
    BeamResponse(ResponseCode code, byte[] rawBytes) {
        this.code = code;
        this.rawBytes = rawBytes;
        this.data = new Json();
        this.piggyData = new Json();
        clientId = null;
    }

    BeamResponse(MuEnvironment MuEnv, ResponseCode code, Json rawJson, String clientId, byte[] rawBytes) {
        this.code = code;
        this.clientId = clientId;
        this.rawBytes = rawBytes;

        if (rawJson == null) {
            this.data = new Json();
            this.piggyData = new Json();
        } else {
            this.piggyData = new Json();
            // Keys are removed from the caller's rawJson itself, and that same object becomes
            // data, so data never holds a DataKeys.All key.
            for (String eventId : DataKeys.All) {
                if (rawJson.containsKey(eventId)) {
                    this.piggyData.put(eventId, rawJson.opt(eventId));
                    rawJson.remove(eventId);
                }
            }

            this.data = rawJson;
            MuEnv.log.debug("piggyBack-({}) data-({})", MuEnv.collection.toString(this.piggyData.keySet()),
                    MuEnv.collection.toString(rawJson.keySet()));
        }
    }

    void applyPiggyData(MuEnvironment MuEn) {

        // A blank or null client id leaves the stored clientId init state unchanged.
        if (MuEn.string.isNotBlank(clientId)) {
            MuEn.app.setInitState("clientId", clientId);
        }

        if (rawBytes != null) {
            MuEn.ad.beamSync.settings.setSyncKey(rawBytes);
        }

        // A missing time reads as 0, and zero or negative values are ignored.
        final long serverTime = piggyData.optLong("__currentTime__", 0);
        if (serverTime > 0)
            MuEn.ad.global.setServerTime(serverTime);

        // Both sync entries are read only when sync_hash is present, and they are posted together
        // as one payload.
        if (piggyData.containsKey("sync_hash")) {
            final Json masterSync = piggyData.optJson("sync_hash");
            final Json masterData = piggyData.optJson("sync_data");
            final Json payload = new Json();
            payload.put("sync_hash", masterSync);
            payload.put("sync_data", masterData);

            MuEn.eventBus.post(MuEn, "MasterSync.EventId", payload);
        }

        for (String eventId : DataKeys.Broadcasts) {

            if (piggyData.containsKey(eventId)) {
                final Object data = piggyData.opt(eventId);
                final Json datum;
                // A non-Json value is wrapped under its own event id, so 5 under key "x" is posted
                // as {"x":5}.
                if (data instanceof Json) {
                    datum = (Json) data;
                } else {
                    datum = new Json();
                    datum.put(eventId, data);
                }

                MuEn.eventBus.post(MuEn, eventId, datum);
            }
        }
    }

    @Override
    public String toString() {
        // The key is shown as the first and last four bytes in hex, or only as a byte count when
        // shorter than four bytes.
        return "BeamResponse{" +
                "code: " + code +
                ", data: " + data +
                ", clientId: '" + clientId + '\'' +
                ", key: " + (rawBytes == null ? "null" : rawBytes.length < 4 ? rawBytes.length + " bytes" :
                logger.crypto.bytesToHexString(Arrays.copyOfRange(rawBytes, 0, 4)) +
                "..." + logger.crypto.bytesToHexString(Arrays.copyOfRange(rawBytes, rawBytes.length - 4, rawBytes.length))) +
                '}';
    }
}
