package unnamed;

/**
 * Removes a {@link TaskCompletionSource} from the owner's {@link PendingRequestTracker}
 * when it has been resolved.
 */
final class PendingTaskRemovalListener implements CompleteListener {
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
