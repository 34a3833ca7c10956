package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Play services API client that connects by checking that each of its APIs is available, the
 * primary ones and then the secondary ones, instead of binding a service. The availability
 * listeners record the results under lock, then complete the connection or fail it; work queued
 * meanwhile runs once it is connected.
 */
final class ConnectionlessApiClient {

    final Lock lock = new ReentrantLock();
    final Condition stateCondition = lock.newCondition();

    final Map<Object, ClientRecord> primaryClients = new HashMap<>();
    final Map<Object, ClientRecord> secondaryClients = new HashMap<>();
    /** True: each client's own result is recorded; false: the check's result map is taken whole. */
    final boolean mapResultsPerClient;
    final FailureCallback callbacks;

    boolean connecting;
    Map<ApiKey, ConnectionResult> primaryResults;
    Map<ApiKey, ConnectionResult> secondaryResults;
    ConnectionResult connectionFailure;

    private boolean connected;
    private final Queue<Runnable> pendingCalls = new ArrayDeque<>();

    ConnectionlessApiClient(boolean mapResultsPerClient, FailureCallback callbacks) {
        this.mapResultsPerClient = mapResultsPerClient;
        this.callbacks = callbacks;
    }

    /** An optional API that failed without a way to resolve it is reported as unavailable. */
    boolean shouldReplaceResult(ClientRecord record, ConnectionResult result) {
        return record.optional && result != null && !result.isSuccess() && !result.hasResolution();
    }

    /** The first failed result among the primary results, or null when none failed. */
    ConnectionResult findConnectionFailure() {
        if (primaryResults == null) return null;
        for (ConnectionResult result : primaryResults.values()) {
            if (result != null && !result.isSuccess()) return result;
        }
        return null;
    }

    void completeConnection() {
        connecting = false;
        connected = true;
    }

    /** Runs the work queued while connecting, in order. */
    void flushPendingCalls() {
        Runnable call;
        while ((call = pendingCalls.poll()) != null) call.run();
    }

    boolean isConnected() {
        lock.lock();
        try {
            return connected;
        } finally {
            lock.unlock();
        }
    }

    /** Told when the connection fails. */
    interface FailureCallback {

        void onConnectionFailed(ConnectionResult result);
    }
}
