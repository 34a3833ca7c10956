/*
 * When the availability check for the primary clients finishes, this listener turns its outcome
 * into a per-client result map in owner.primaryResults and decides the connection outcome, all
 * under owner.lock. A success records every primary client as successful. An AvailabilityException
 * is mapped client by client or taken whole, and the first failure is picked with
 * findConnectionFailure. Any other exception clears the map and fails with code 8. Results already
 * left by the secondary listener are then merged in. Finally it either completes the connection
 * and flushes pending calls, or clears owner.connecting and reports the failure, and in both cases
 * it wakes threads waiting on stateCondition.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collection;
import java.util.Collections;

/**
 * Task completion listener that applies the availability check result of the primary clients.
 */
final class AvailabilityCompleteListener implements OnCompleteListener {
    /**
     * Shared connection state; every field of it read or written here is touched only while
     * owner.lock is held.
     */
    final ConnectionlessApiClient owner;

    AvailabilityCompleteListener(ConnectionlessApiClient owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task completed) {
        owner.lock.lock();
        try {
            // A result that arrives once the owner is no longer connecting is dropped; the finally
            // block still releases the lock.
            if (!owner.connecting) {
                return;
            }

            if (completed.isSuccessful()) {
                // On success, every primary client is recorded with ConnectionResult.RESULT_SUCCESS.
                // connectionFailure is not set on this branch.
                owner.primaryResults = new ArrayMap<>(owner.primaryClients.size());
                for (ClientRecord record : (Collection<ClientRecord>) owner.primaryClients.values()) {
                    owner.primaryResults.put(record.getApiKey(), ConnectionResult.RESULT_SUCCESS);
                }
            } else {
                final ConnectionResult result;
                if (completed.getException() instanceof AvailabilityException) {
                    AvailabilityException availabilityException =
                            (AvailabilityException) completed.getException();

                    if (owner.mapResultsPerClient) {
                        // Map out the result of each client individually.
                        owner.primaryResults = new ArrayMap<>(owner.primaryClients.size());
                        for (ClientRecord record : (Collection<ClientRecord>) owner.primaryClients.values()) {
                            ApiKey key = record.getApiKey();
                            ConnectionResult gPlayResult = availabilityException.getConnectionResult(record);
                            // When shouldReplaceResult accepts the client's own result, code 16 is
                            // stored in its place.
                            if (owner.shouldReplaceResult(record, gPlayResult)) {
                                owner.primaryResults.put(key, new ConnectionResult(16));
                            } else {
                                owner.primaryResults.put(key, gPlayResult);
                            }
                        }
                    } else {
                        // Take the exception's result map as it is.
                        owner.primaryResults = availabilityException.getResultMap();
                    }

                    // The failure is chosen from the map just built, so it reflects any code 16
                    // replacements.
                    result = owner.findConnectionFailure();
                } else {
                    // Any other failure: clear the results and fail with code 8.
                    Log.e(
                            "ConnectionlessGAC",
                            "Unexpected availability exception",
                            completed.getException());
                    // A fresh empty map keeps primaryResults non-null for the merge below.
                    owner.primaryResults = new ArrayMap<>();
                    result = new ConnectionResult(8);
                }

                owner.connectionFailure = result;
            }

            // A non-null secondaryResults means the secondary check finished first. Its results
            // are merged, and the failure is recomputed over the combined map, replacing any value
            // set above.
            if (owner.secondaryResults != null) {
                owner.primaryResults.putAll(owner.secondaryResults);
                owner.connectionFailure = owner.findConnectionFailure();
            }

            if (owner.connectionFailure == null) {
                // No connection failure is left, so the connection can be completed.
                owner.completeConnection();
                owner.flushPendingCalls();
            } else {
                // Clearing connecting makes any later completion from either listener take its
                // early-return path.
                owner.connecting = false;
                owner.callbacks.onConnectionFailed(owner.connectionFailure);
            }

            // Waiters are signalled on both the success and the failure path.
            owner.stateCondition.signalAll();
        } finally {
            owner.lock.unlock();
        }
    }
}
