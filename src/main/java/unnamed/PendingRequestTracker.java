package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of pending results and tasks.
 */
public final class PendingRequestTracker {
    // A value of true marks an entry that is also failed by a non-forced cancellation.
    final Map<PendingResult, Boolean> pendingResults =
            Collections.synchronizedMap(new WeakHashMap<PendingResult, Boolean>());
    /**
     * Weak keys let results and tasks that are no longer referenced elsewhere drop out without
     * explicit removal.
     */
    final Map<TaskCompletionSource, Boolean> pendingTasks =
            Collections.synchronizedMap(new WeakHashMap<TaskCompletionSource, Boolean>());

    /**
     * Fails all pending results and tasks, or only the marked ones.
     *
     * @param fullyRemoveAll if true, fails all, if false, fails only the marked ones.
     * @param status         the status to fail pending operations with.
     */
    private void cancelPending(boolean fullyRemoveAll, Status status) {
        // Copies are taken under each map's own lock, as iterating a synchronizedMap requires.
        // Entries are then failed outside that lock.
        Map<PendingResult, Boolean> map;
        synchronized (pendingResults) {
            map = new HashMap<>(pendingResults);
        }
        Map<TaskCompletionSource, Boolean> map2;
        synchronized (pendingTasks) {
            map2 = new HashMap<>(pendingTasks);
        }

        for (Map.Entry<PendingResult, Boolean> entry : map.entrySet()) {
            // Entries added with false are failed only when fullyRemoveAll is true.
            if (fullyRemoveAll || entry.getValue()) {
                entry.getKey().forceFailure(status);
            }
        }

        for (Map.Entry<TaskCompletionSource, Boolean> entry : map2.entrySet()) {
            if (fullyRemoveAll || entry.getValue()) {
                entry.getKey().trySetException(new ApiException(status));
            }
        }
    }

    /**
     * removeOnDisconnect becomes the mark that cancelMarkedPending checks. The callback drops the
     * entry once it resolves.
     */
    void addPendingResult(PendingResult result, boolean removeOnDisconnect) {
        pendingResults.put(result, removeOnDisconnect);
        result.addStatusCallback(new PendingResultRemovalCallback(this, result));
    }

    void addPendingTask(TaskCompletionSource task, boolean removeOnDisconnect) {
        pendingTasks.put(task, removeOnDisconnect);
        task.getTask().addOnCompleteListener(new PendingTaskRemovalListener(this, task));
    }

    /**
     * Returns true if there are currently pending operations
     */
    boolean hasPending() {
        // The two maps are checked separately, not as one atomic step.
        return !pendingResults.isEmpty() || !pendingTasks.isEmpty();
    }

    /**
     * Fails the marked calls and tasks that are waiting to finish.
     */
    public void cancelMarkedPending() {
        // Marked entries fail with CANCEL_STATUS. Forced cancellation uses a different status.
        cancelPending(false, CancelStatuses.CANCEL_STATUS);
    }

    /**
     * Fails all calls and tasks that are waiting to finish, regardless of whether they were
     * marked.
     */
    public void cancelAllPending() {
        cancelPending(true, ForcedCancelStatuses.FORCED_CANCEL_STATUS);
    }
}
