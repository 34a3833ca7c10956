package in.zalridor.bi.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import unnamed.ApiMessageHandler;
import unnamed.BridgeSubscriptionHandler;
import unnamed.EventSyncBridge;
import unnamed.MuEnvironment;
import unnamed.ServiceBridge;

/**
 * Adrishya half of the UI bridge. The UI's BridgeClient binds BridgeService; its requests reach
 * ApiMessageHandler, and replies, bridged events and async responses go back through the client's
 * Messenger, which the HandshakeConfig request hands over.
 */
public final class BridgeServer extends ServiceBridge {

    private static BridgeServer server;

    private final MuEnvironment runContext;

    /**
     * Forwards the bus events the UI subscribed to.
     */
    public final EventSyncBridge MESSENGER_COLLECTOR;

    /**
     * Forwards the async responses the UI waits for.
     */
    public final BridgeSubscriptionHandler compId;

    /**
     * Created on first use, by AdManager or by the service, whichever comes first.
     */
    public static synchronized BridgeServer getServer() {
        if (server == null) {
            MuEnvironment runContext = MuEnvironment.get("BridgeServer");
            // The first get starts the modules, and AdManager asks for the server while they start.
            if (server == null)
                server = new BridgeServer(runContext);
        }
        return server;
    }

    public static MuEnvironment getRunContext() {
        return getServer().runContext;
    }

    private BridgeServer(MuEnvironment runContext) {
        super(runContext);
        this.runContext = runContext;
        this.MESSENGER_COLLECTOR = eventBridge;
        this.compId = responseBridge;
    }

    /**
     * A new client Messenger replaces the old one; the bridges are registered again for it.
     */
    public void setClientMessenger(Messenger messenger) {
        if (messenger == null) {
            runContext.log.warn("HandshakeConfig without a replyTo messenger");
            return;
        }

        if (isBound())
            unbind();

        bind(messenger);
        runContext.log.info("UI client bound to Adrishya");
    }

    void clearClientMessenger() {
        if (isBound())
            unbind();
        runContext.log.info("UI client unbound from Adrishya");
    }

    /**
     * The bound service; each bind gets the Messenger of one ApiMessageHandler.
     */
    public static class BridgeService extends Service {

        private Messenger messenger;

        @Override
        public void onCreate() {
            super.onCreate();
            messenger = new Messenger(new ApiMessageHandler(getRunContext()));
        }

        @Override
        public IBinder onBind(Intent intent) {
            getRunContext().log.debug("BridgeService onBind {}", intent);
            return messenger.getBinder();
        }

        @Override
        public boolean onUnbind(Intent intent) {
            getServer().clearClientMessenger();
            return false;
        }
    }
}
