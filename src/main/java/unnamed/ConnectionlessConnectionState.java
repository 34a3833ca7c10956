/*
 * Runs each call on its own client at once instead of queueing it, and fails it with status 17
 * when that client is disconnected and listed in failedClients. A disconnect requested while the
 * api client still has pending work is deferred: the waitingForDisconnect flag is set and the
 * hooks are told. finishDisconnect later clears the flag and retries the disconnect, while connect
 * clears it and posts a ConnectStep instead. A DeadObjectException from a call is absorbed, and a
 * DisconnectRetryStep is posted.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;

import java.util.Set;

/**
 * A {@link ConnectionState} that runs calls directly on the individual clients.
 */
public final class ConnectionlessConnectionState implements ConnectionState {
    final ConnectionOwner owner;
    /**
     * True from a deferred disconnect until finishDisconnect or connect clears it; while it is
     * set, disconnect returns false without acting.
     */
    private boolean waitingForDisconnect = false;

    public ConnectionlessConnectionState(ConnectionOwner owner) {
        this.owner = owner;
    }

    /**
     * Tracks a {@link PendingCall} and runs it on its client.
     */
    private void executeRequest(PendingCall call) throws DeadObjectException {
        // The call is tracked before the client check, so a call failed with status 17 is tracked
        // as well.
        owner.apiClient.callTracker.track(call);
        ApiClient client = owner.apiClient.getClient(call.getClientKey());
        BaseClient client2 = client;
        // A disconnected client that is not in failedClients still gets the call run on it.
        if (!client.isConnected()
                && owner.failedClients.containsKey(call.getClientKey())) {
            call.failWithStatus(new Status(17));
        } else {
            // A ServiceAdapter is unwrapped, so the call runs on the client it wraps.
            call.run(client2 instanceof ServiceAdapter
                    ? ((ServiceAdapter) client2).getClient()
                    : client2);
        }
    }

    /**
     * Stops waiting for disconnection and disconnects.
     */
    void finishDisconnect() {
        if (waitingForDisconnect) {
            waitingForDisconnect = false;
            // Because the flag is cleared first, the disconnect below checks pending work again
            // and may defer once more.
            owner.apiClient.callTracker.release();
            disconnect();
        }
    }

    @Override
    public void begin() {
    }

    @Override
    public void connect() {
        if (waitingForDisconnect) {
            waitingForDisconnect = false;
            // connect does nothing unless a disconnect is waiting.
            owner.post(new ConnectStep(this, this));
        }
    }

    @Override
    public boolean disconnect() {
        if (waitingForDisconnect) {
            return false;
        }

        if (owner.apiClient.hasPendingWork()) {
            waitingForDisconnect = true;
            for (ConnectionHook hook : (Set<ConnectionHook>) owner.apiClient.hooks) {
                hook.onDisconnect();
            }
            return false;
        } else {
            // With no pending work, the disconnect finishes at once with a null result and reports
            // true.
            owner.finishWithResult((ConnectionResult) null);
            return true;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        owner.finishWithResult((ConnectionResult) null);
        // The callback is told whether a deferred disconnect was still waiting.
        owner.callbacks.onConnectionSuspended(cause, waitingForDisconnect);
    }

    @Override
    public PendingCall enqueue(PendingCall call) {
        // Enqueueing is the same as executing, because this state keeps no queue.
        return execute(call);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result, Api api, boolean allowEstablishmentMode) {
    }

    @Override
    public PendingCall execute(PendingCall call) {
        try {
            executeRequest(call);
        } catch (DeadObjectException e) {
            // The exception does not reach the caller; the call is returned even though it did not
            // run.
            owner.post(new DisconnectRetryStep(this, this));
        }

        return call;
    }
}
