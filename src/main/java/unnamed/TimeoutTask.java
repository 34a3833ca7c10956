/*
 * One-shot timer behind setTimeout: start posts a TimeoutTask2 on the main handler after
 * timeoutMillis, and stop removes it. A non-null pendingTask means a run is posted, and both
 * methods are synchronized around that field.
 */
package unnamed;

final class TimeoutTask implements ScheduledTask {

    static final MuEnvironment LOG = MuEnvironment.get("TimeoutTask");
    final private long timeoutMillis;
    final int asyncId;
    final String taskId;
    private TimeoutTask2 pendingTask;

    TimeoutTask(int asyncId, String taskId, long timeoutMillis) {
        this.asyncId = asyncId;
        this.taskId = taskId;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public int getAsyncId() {
        return asyncId;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public synchronized void start() {
        // A second start while a run is pending only logs a warning, so repeated setTimeout calls
        // with the same taskId do not restart the countdown.
        if (pendingTask == null) {
            LOG.log.trace("Starting taskId:{} asyncId:{} ", taskId, asyncId);
            pendingTask = new TimeoutTask2(this);
            LOG.todo.getMainHandler().postDelayed(pendingTask, timeoutMillis);
        } else
            LOG.log.warn("Task already executing taskId:{} asyncId:{} ", taskId, asyncId);
    }

    @Override
    public synchronized void stop() {
        if (pendingTask != null) {
            // Clearing pendingTask after removing the posted runnable lets a later start post a
            // new run.
            LOG.todo.getMainHandler().removeCallbacks(pendingTask);
            pendingTask = null;
            LOG.log.trace("Stopping taskId:{} asyncId:{} ", taskId, asyncId);
        } else
            LOG.log.warn("Task already not running taskId:{} asyncId:{} ", taskId, asyncId);
    }

}
