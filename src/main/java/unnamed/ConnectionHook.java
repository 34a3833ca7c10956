package unnamed;

/**
 * Told when a connection is about to be dropped.
 */
interface ConnectionHook {

    void onDisconnect();
}
