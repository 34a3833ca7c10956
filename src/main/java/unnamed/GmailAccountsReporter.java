package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

/**
 * Sends the device's Google account names to the server after SIM registration.
 */
final class GmailAccountsReporter {

    GmailAccountsReporter(SimRegistration2 owner) {
    }

    void reportAccounts() {
        List accounts = SimRegistration2.TAG.android.getGoogleAccounts();
        if (accounts.isEmpty())
            return;

        Json update = new Json();
        update.put("accounts", accounts);

        Json events = new Json();
        events.put("UPDATE_ACCOUNTS", update);
        SimRegistration2.TAG.beam.sendOfflineRequest("SERVER_EVENTS", events);
    }
}
