package unnamed;

/**
 * A client of a Play services API, connected or not.
 */
interface ApiClient extends BaseClient {

    boolean isConnected();
}
