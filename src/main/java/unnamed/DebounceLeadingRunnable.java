/*
 * Marks the end of an immediate-mode debounce wait: it delivers nothing, and only clears the
 * owner's pendingRunnable so the next start posts a fresh one.
 */
package unnamed;

final class DebounceLeadingRunnable implements Runnable {

    final DebounceTask owner;

    DebounceLeadingRunnable(DebounceTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.pendingRunnable = null;
            DebounceTask.LOG.log.trace("debounce task finished taskId:{} asyncId:{}", owner.taskId, owner.asyncId);
        } catch (Throwable t) {
            DebounceTask.LOG.codeBug(t, "taskId:{} asyncId:{}", owner.taskId, owner.asyncId);
        }
    }
}
