package unnamed;

/**
 * One API that a connectionless client checks before connecting. An optional one that is not
 * available does not fail the connection.
 */
final class ClientRecord {

    private final ApiKey apiKey;
    final boolean optional;

    ClientRecord(ApiKey apiKey, boolean optional) {
        this.apiKey = apiKey;
        this.optional = optional;
    }

    ApiKey getApiKey() {
        return apiKey;
    }
}
