package unnamed;

/**
 * Stands a client in for the connection; calls run on the client it wraps.
 */
final class ServiceAdapter implements ApiClient {

    private final ApiClient client;

    ServiceAdapter(ApiClient client) {
        this.client = client;
    }

    BaseClient getClient() {
        return client;
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }
}
