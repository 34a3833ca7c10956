package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Removes a {@link TaskCompletionSource} from the owner's {@link PendingRequestTracker}
 * when it has been resolved.
 */
final class PendingTaskRemovalListener implements OnCompleteListener {
    final PendingRequestTracker owner;
    final TaskCompletionSource task;

    PendingTaskRemovalListener(PendingRequestTracker owner, TaskCompletionSource task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onComplete(Task completedTask) {
        // The task is removed on any completion, so later cancellations skip it.
        owner.pendingTasks.remove(task);
    }
}
