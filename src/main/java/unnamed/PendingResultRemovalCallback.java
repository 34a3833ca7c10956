package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Removes a {@link PendingResult} from the owner's {@link PendingRequestTracker} when it has
 * been resolved.
 */
final class PendingResultRemovalCallback implements StatusCallback {
    final PendingRequestTracker owner;
    final PendingResult pendingResult;

    PendingResultRemovalCallback(PendingRequestTracker owner, PendingResult pendingResult) {
        this.owner = owner;
        this.pendingResult = pendingResult;
    }

    @Override
    public void onStatus(Status status) {
        // The entry is removed whatever the status, so any resolved result is no longer tracked or
        // cancellable.
        owner.pendingResults.remove(pendingResult);
    }
}
