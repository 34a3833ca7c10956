/*
 * When the availability check for the secondary clients finishes, this listener builds
 * owner.secondaryResults under owner.lock, mirroring the primary listener's mapping, but it never
 * sets or reports connectionFailure. If the owner is already connected, it merges the results into
 * primaryResults and completes the connection when no failure is left. Otherwise the results stay
 * in secondaryResults for AvailabilityCompleteListener to merge once the primary check ends. The
 * releaser is released both on the early-return path and after normal processing.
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
 * Completion listener that releases a {@link Releasable} once complete.
 */
final class ReleasableAvailabilityListener implements OnCompleteListener {
    final ConnectionlessApiClient owner;
    /**
     * Released by both return paths of onComplete, or directly through release().
     */
    private Releasable releaser;

    ReleasableAvailabilityListener(ConnectionlessApiClient owner, Releasable releaser) {
        this.owner = owner;
        this.releaser = releaser;
    }

    /**
     * Lets a caller release without a completed task.
     */
    void release() {
        releaser.release();
    }

    @Override
    public void onComplete(Task completed) {
        owner.lock.lock();
        try {
            if (!owner.connecting) {
                // No longer connecting, so only release.
                releaser.release();
                return;
            }

            if (completed.isSuccessful()) {
                // On success, every secondary client is recorded with
                // ConnectionResult.RESULT_SUCCESS.
                owner.secondaryResults = new ArrayMap<>(owner.secondaryClients.size());
                for (ClientRecord record : (Collection<ClientRecord>) owner.secondaryClients.values()) {
                    owner.secondaryResults.put(record.getApiKey(), ConnectionResult.RESULT_SUCCESS);
                }
            } else if (completed.getException() instanceof AvailabilityException) {
                AvailabilityException availabilityException =
                        (AvailabilityException) completed.getException();

                if (owner.mapResultsPerClient) {
                    // Map out the result of each client individually.
                    owner.secondaryResults = new ArrayMap<>(owner.secondaryClients.size());
                    for (ClientRecord record : (Collection<ClientRecord>) owner.secondaryClients.values()) {
                        ApiKey key = record.getApiKey();
                        ConnectionResult gPlayResult = availabilityException.getConnectionResult(record);
                        // An accepted result is replaced with code 16, as in the primary listener.
                        if (owner.shouldReplaceResult(record, gPlayResult)) {
                            owner.secondaryResults.put(key, new ConnectionResult(16));
                        } else {
                            owner.secondaryResults.put(key, gPlayResult);
                        }
                    }
                } else {
                    // The exception's map is stored as it is, and it may later be copied into
                    // primaryResults.
                    owner.secondaryResults = availabilityException.getResultMap();
                }
            } else {
                Log.e(
                        "ConnectionlessGAC",
                        "Unexpected availability exception",
                        completed.getException());
                // An empty but non-null map still makes the primary listener merge and recompute
                // the failure; on this path that merge adds nothing.
                owner.secondaryResults = Collections.emptyMap();
            }

            // When the owner is not yet connected, nothing more happens here; the stored map waits
            // for the primary listener.
            if (owner.isConnected()) {
                // Merge the results into the primary results while connected.
                owner.primaryResults.putAll(owner.secondaryResults);
                // A failure found here is not recorded or reported; the connection simply stays
                // incomplete.
                if (owner.findConnectionFailure() == null) {
                    // No connection failure is left, so complete the connection and wake up
                    // waiting threads.
                    owner.completeConnection();
                    owner.flushPendingCalls();
                    owner.stateCondition.signalAll();
                }
            }

            releaser.release();
        } finally {
            owner.lock.unlock();
        }
    }
}
