package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a Play services API client's connection: its clients, the clients that failed to connect,
 * the callbacks told about the connection and the current connection state. Steps that a state
 * posts run on the owner's looper, and only while that state is current.
 */
final class ConnectionOwner {

    final ClientSet apiClient;
    final Callbacks callbacks;
    final Map<Object, ConnectionResult> failedClients = new HashMap<>();

    ConnectionState state;
    /** How the last connection ended: null when it was disconnected or suspended. */
    ConnectionResult result;

    private final Handler handler;

    ConnectionOwner(Looper looper, ClientSet apiClient, Callbacks callbacks) {
        this.handler = new Handler(looper);
        this.apiClient = apiClient;
        this.callbacks = callbacks;
    }

    void post(final ConnectionStep step) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == step.state) step.perform();
            }
        });
    }

    /** Ends the current connection with result; steps still posted by its state no longer run. */
    void finishWithResult(ConnectionResult result) {
        this.result = result;
        this.state = null;
    }

    /** Told when the connection is made or suspended. */
    interface Callbacks {

        void onConnected(Bundle connectionHint);

        /** waitingForDisconnect: a disconnect was put off while calls were pending. */
        void onConnectionSuspended(int cause, boolean waitingForDisconnect);
    }
}
