package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

/**
 * One state of a Play services API client's connection. The owner hands each event and each call
 * to its current state.
 */
interface ConnectionState {

    void begin();

    void connect();

    /** True when the client is disconnected at once; false when the disconnect waits. */
    boolean disconnect();

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);

    void onConnectionFailed(ConnectionResult result, Api api, boolean allowEstablishmentMode);

    /** Takes a call to run once connected; it may run at once. */
    PendingCall enqueue(PendingCall call);

    /** Runs a call now. */
    PendingCall execute(PendingCall call);
}
