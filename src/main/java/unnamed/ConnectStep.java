package unnamed;

/**
 * Step that reports the connection as established to the owner's callbacks.
 */
final class ConnectStep extends ConnectionStep {
    final ConnectionlessConnectionState owner;

    ConnectStep(ConnectionlessConnectionState owner, ConnectionState state) {
        super(state);
        this.owner = owner;
    }

    @Override
    public void perform() {
        // No connection hint is passed. This step is posted only when connect() cancels a deferred
        // disconnect.
        owner.owner.callbacks.onConnected(null);
    }
}
