/*
 * Contract for a sendable request: endpoint, payload, creation time, request id.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

interface Beamable {

    public ApiEndpoint getApi();

    public String getApiTail();

    public long getCreateTs();

    public Json getData();

    public int getRequestId();
}
