package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Fails an availability check: it carries the result found for each API.
 */
final class AvailabilityException extends Exception {

    private final Map<ApiKey, ConnectionResult> results;

    AvailabilityException(Map<ApiKey, ConnectionResult> results) {
        super("Some Play services APIs are not available");
        this.results = results;
    }

    ConnectionResult getConnectionResult(ClientRecord record) {
        return results.get(record.getApiKey());
    }

    /** A copy of the results, which the caller may change. */
    Map<ApiKey, ConnectionResult> getResultMap() {
        return new HashMap<>(results);
    }
}
