package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Builds the payload of Doorsanchar.SancharEvent for one call or SMS log entry.
 */
final class EventBuilder {

    private final Json json = new Json();

    EventBuilder(String sancharType) {
        json.put("sancharType", sancharType);
    }

    EventBuilder setCallDur(int callDur) {
        json.put("callDur", callDur);
        return this;
    }

    EventBuilder setIncoming(boolean incoming) {
        json.put("incoming", incoming);
        return this;
    }

    EventBuilder setLogId(long logId) {
        json.put("logId", logId);
        return this;
    }

    EventBuilder setPhno(String phno) {
        json.put("phno", phno);
        return this;
    }

    EventBuilder setSancharSerial(String sancharSerial) {
        json.put("sancharSerial", sancharSerial);
        return this;
    }

    EventBuilder setType(int type) {
        json.put("type", type);
        return this;
    }

    EventBuilder setEventTs(long eventTs) {
        json.put("eventTs", eventTs);
        return this;
    }

    Json toJson() {
        return json;
    }
}
