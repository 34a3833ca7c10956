/*
 * Handles the two handshake replies from the bridge service and passes every other message type to
 * BridgeHandler. HandshakeConfig restores the init state and initializes the UI without arguments.
 * HandshakePayload sets the boot time, restores app configs, initializes the UI with its config
 * sections, finishes logger setup and hands over the analytics payload. Each case ends by posting
 * its own event id on the event bus so listeners know that step finished.
 */
package unnamed;

import android.os.Message;

import in.zalridor.mu.ds.Json;

final class HandshakeMessageHandler extends BridgeHandler {

    HandshakeMessageHandler() {
        // Reads eventBridge and responseBridge from BridgeClient.instance, so it must be built
        // after that instance exists, as BridgeClient.bind(Messenger) does.
        super(BridgeClient.logger,
                BridgeClient.instance.eventBridge,
                BridgeClient.instance.responseBridge);
    }

    @Override
    void dispatch(MessageType messageType, Json bundle, Message source) {
        switch (messageType) {
            case HandshakeConfig:

                Json initMessage = bundle.optJson("initState");

                BridgeClient.logger.log.info("Received HandshakeConfig : {}", initMessage);

                AppStateManager appState = (AppStateManager) BridgeClient.logger.app;
                appState.restoreInitState(initMessage);

                BridgeClient.logger.ui.init();

                BridgeClient.logger.eventBus.post(BridgeClient.logger, "HandshakeConfig.EventId", new Json());
                BridgeClient.logger.log.info("========== config loaded : Handshake Done ==========");
                break;

            case HandshakePayload:

                Json dataMessage = bundle.optJson("handshakePayload");
                BridgeClient.logger.log.info("Received HandshakePayload : {}", dataMessage);

                Json uiConfig = dataMessage.optJson("UI");
                Json muAppConfig = dataMessage.optJson("muApp");
                Json offerFragData = dataMessage.optJson("uiState");
                // A missing bootTime becomes 0 and is still passed to setBootTime.
                long bootTimeHike = dataMessage.optLong("bootTime",0);
                Json analyticsPayload = dataMessage.optJson("analytics");
                Json adGcConfig = dataMessage.optJson("adGcConfig");
                boolean showOfferCardKey  = dataMessage.getBoolean("showOffers");
                BridgeClient.logger.date.setBootTime(bootTimeHike);

                // The cast requires logger.app to be an AppStateManager.
                AppStateManager appState1 = (AppStateManager) BridgeClient.logger.app;
                appState1.restoreConfigs(muAppConfig);

                BridgeClient.logger.ui.init(offerFragData, uiConfig, adGcConfig, showOfferCardKey);
                ((AppLogger) BridgeClient.logger.log).postInit();

                BridgeClient.logger.ui.analytics.setPayload(analyticsPayload);

                BridgeClient.logger.eventBus.post(BridgeClient.logger, "HandshakePayload.EventId", new Json());
                BridgeClient.logger.log.info("========== loaded payload : Handshake Done ==========");
                break;

            default:
                super.dispatch(messageType, bundle, source);
        }
    }
}
