package unnamed;

/**
 * Work that a connection state posts to its owner. The owner performs it only while that state is
 * still its current one.
 */
abstract class ConnectionStep {

    final ConnectionState state;

    ConnectionStep(ConnectionState state) {
        this.state = state;
    }

    public abstract void perform();
}
