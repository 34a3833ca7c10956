package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Doorsanchar's live telephony watch, started with the module: the call log and SMS inbox
 * observers, and the phone-state, outgoing-call and connectivity broadcasts, which it hands to
 * CallLogObserver and DataSimTracker.
 */
final class ActiveSanchar {

    private static final MuEnvironment env = MuEnvironment.get("ActiveSanchar");
    private static ActiveSanchar instance;

    private boolean started;

    static synchronized ActiveSanchar getInstance() {
        if (instance == null)
            instance = new ActiveSanchar();
        return instance;
    }

    private ActiveSanchar() {
    }

    void start() {
        if (started)
            return;

        CallLogObserver.getInstance().register();
        SmsObserver.getInstance();
        env.eventBus.subscribe(this, "Android.PhoneState", "Android.NewOutgoingCall", "Android.ConnectivityAction");
        started = true;
    }

    private void onEvent(String eventId, Json event) {
        switch (eventId) {
            case "Android.PhoneState":
            case "Android.NewOutgoingCall":
                CallLogObserver.getInstance().handleEvent(event, eventId);
                break;

            case "Android.ConnectivityAction":
                DataSimTracker.getInstance().handleNetworkEvent(event);
                break;
        }
    }
}
