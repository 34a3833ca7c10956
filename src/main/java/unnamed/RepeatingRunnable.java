/*
 * One tick of a RepeatingTask: while runs remain, it counts the run, delivers a success response
 * carrying the taskId, and reposts a new copy of itself after intervalMillis.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class RepeatingRunnable implements Runnable {

    final RepeatingTask task;

    RepeatingRunnable(RepeatingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.hasRunsRemaining()) {
                task.runCount++;
                Json response = new Json();
                response.put("taskId", task.taskId);
                AsyncBus bus = AsyncBus.getDefault(task.LOG);
                boolean delivered = bus.deliverTaskResponse(task.taskId, task.asyncId, ResponseCode._SUCCESS_, response,
                        (task.runCount == task.maxRuns));
                // Example with maxRuns 3: ticks 1 to 3 deliver, the third flagged last, and the
                // reposted fourth tick finds no runs left and cancels the asyncId. A failed
                // delivery ends the chain, since the bus has already cancelled the id.
                if (delivered) {
                    task.pendingRun = new RepeatingRunnable(task);
                    task.LOG.todo.getMainHandler().postDelayed(task.pendingRun, task.intervalMillis);
                }
            } else {
                task.LOG.asyncBus.cancel(task.LOG, task.asyncId);
                task.LOG.log.trace("timer task finished taskId:{} asyncId:{}", task.taskId, task.asyncId);
            }

        } catch (Throwable t) {
            task.LOG.codeBug(t, "taskId:{} asyncId:{}", task.taskId, task.asyncId);
        }
    }

}
