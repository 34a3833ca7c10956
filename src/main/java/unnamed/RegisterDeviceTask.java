/*
 * When performed after the handshake payload is done, requests the package catalogue and stores
 * the request id on the registration activity. Before that point, it subscribes the activity to
 * the handshake event instead.
 */
package unnamed;

import in.zalridor.bi.ui.screen.register.RegisterDeviceActivity;

public final class RegisterDeviceTask implements Task2 {

    final RegisterDeviceActivity activity;

    public RegisterDeviceTask(RegisterDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void performTask(MuEnvironment logger) {
        if (logger.ui.isHandshakePayloadDone()) {
            int asyncId = logger.ui.master.getGenericClientValue(logger, this.activity, "LUX_APPS", "PACKAGES");
            RegisterDeviceActivity.setGenericValueAsyncId(this.activity, asyncId);
        } else {
            logger.eventBus.subscribe(this.activity, "HandshakePayload.EventId");
        }
    }
}
