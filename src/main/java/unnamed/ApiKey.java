package unnamed;

/**
 * Names one Play services API among a connection's results.
 */
final class ApiKey {

    final String apiName;

    ApiKey(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public String toString() {
        return apiName;
    }
}
