/*
 * Fires after a trailing-mode debounce wait. It clears the owner's pendingRunnable so the next
 * start creates a new one, then sends one success response carrying the taskId through
 * AsyncBus.deliverTaskResponse, flagged as the last.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class DebounceTrailingRunnable implements Runnable {

    final DebounceTask owner;

    DebounceTrailingRunnable(DebounceTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.pendingRunnable = null;
            Json response = new Json();
            response.put("taskId", owner.taskId);
            AsyncBus bus = AsyncBus.getDefault(DebounceTask.LOG);
            bus.deliverTaskResponse(owner.taskId, owner.asyncId, ResponseCode._SUCCESS_, response, true);
            DebounceTask.LOG.log.trace("debounce task finished taskId:{} asyncId:{}", owner.taskId, owner.asyncId);
        } catch (Throwable t) {
            DebounceTask.LOG.codeBug(t, "taskId:{} asyncId:{}", owner.taskId, owner.asyncId);
        }
    }
}
