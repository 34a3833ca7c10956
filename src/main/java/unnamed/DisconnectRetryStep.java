/*
 * Posted step that, when run, calls onConnectionSuspended with cause 1 on the connectionless
 * state, which finishes the owner with a null result.
 */
package unnamed;

/**
 * Step that routes to {@link ConnectionState#onConnectionSuspended(int)} with cause 1.
 */
final class DisconnectRetryStep extends ConnectionStep {
    final ConnectionlessConnectionState owner;

    DisconnectRetryStep(ConnectionlessConnectionState owner, ConnectionState state) {
        super(state);
        this.owner = owner;
    }

    @Override
    public void perform() {
        owner.onConnectionSuspended(1);
    }
}
