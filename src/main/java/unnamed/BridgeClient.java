/*
 * Binds to the service exposed as BridgeServer.BridgeService and gives callers a message bridge
 * once binding finishes. getInstance starts binding lazily through the static bind(), which
 * creates the singleton and a connection and calls bindService with BIND_AUTO_CREATE. Until the
 * instance reports itself bound, callers get the NoOpBridge default. bind(Messenger) installs this
 * instance as the UI bridge and sends a handshake. unbind puts back the no-op bridge, releases the
 * service and clears the connection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import in.zalridor.bi.app.BridgeServer;

final class BridgeClient extends ServiceBridge {

    static final MuEnvironment logger = MuEnvironment.get("BridgeClient");
    static BridgeClient instance;
    private static BridgeServiceConnection connection;

    /**
     * The first call starts binding and returns NoOpBridge. Callers keep getting NoOpBridge until
     * the service connects. An instance whose connection was released is bound again.
     */
    public static MessageBridge getInstance() {
        if (instance == null || instance.isBound() == false) {
            // While a connection object exists the bind is still pending, so repeated calls return
            // the no-op bridge without issuing another bindService.
            if (instance == null || connection == null)
                bind();
            return NoOpBridge.getDefault();
        }

        return instance;
    }

    private BridgeClient() {
        super(logger);
    }

    private static void bind() {

        logger.log.trace("Sending People request.");
        // Each bind replaces the singleton, so an earlier released instance is dropped.
        instance = new BridgeClient();
        connection = new BridgeServiceConnection();

        Intent intent = new Intent(logger.app.getContext(),
                BridgeServer.BridgeService.class);

        logger.app.getContext().bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void bind(Messenger messengerIn) {
        super.bind(messengerIn);

        TaskTimer timer = new TaskTimer(" ***** Bridge Client *******");

        timer.tick(" sending HandShake estimation");
        logger.ui.bridge = this;
        logger.log.info("Sending Handshake to Adrishya.");
        Message message = Message.obtain();
        message.what = MessageType.HandshakeConfig.what;
        // The handshake reply goes to a fresh HandshakeMessageHandler, not to the service
        // messenger.
        message.replyTo = new Messenger(new HandshakeMessageHandler());
        sendRaw(message);

        timer.finish();
    }

    @Override
    protected void unbind() {
        super.unbind();
        logger.ui.bridge = NoOpBridge.getDefault();
        logger.app.getContext().unbindService(connection);
        // A null connection is what makes the next getInstance call bind again.
        connection = null;
    }
}
