/*
 * Immutable in-memory request holding an API path, a JSON payload and a request id, with the
 * creation time stamped at construction.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class ConcreteBeamable implements Beamable {

    private static final MuEnvironment logger = MuEnvironment.get("ConcreteBeamable");
    private final String apiTail;
    private final Json data;
    private final long createTs;
    private final int requestId;

    ConcreteBeamable(String apiTail, Json data, int requestId) {
        this.apiTail = apiTail;
        this.data = data;
        // The time is taken when the object is built, not when it is sent.
        this.createTs = logger.date.getTime();
        this.requestId = requestId;
    }

    @Override
    public String getApiTail() {
        return this.apiTail;
    }

    @Override
    public ApiEndpoint getApi() {
        // The endpoint is resolved from the path on each call rather than stored.
        return ApiEndpoint.fromPath(this.apiTail);
    }

    @Override
    public Json getData() {
        return this.data;
    }

    @Override
    public long getCreateTs() {
        return this.createTs;
    }

    @Override
    public int getRequestId() {
        return this.requestId;
    }
}
