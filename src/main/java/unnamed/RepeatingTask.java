/*
 * Drives setInterval: start posts a RepeatingRunnable on the main handler after intervalMillis,
 * and each run reposts the next until maxRuns deliveries are made. The fields are package-visible
 * because RepeatingRunnable reads them and advances runCount and pendingRun. stop removes the
 * pending run and clears started, which makes hasRunsRemaining false.
 */
package unnamed;

final class RepeatingTask implements ScheduledTask {

    static final MuEnvironment LOG = MuEnvironment.get("ConcreteRepeatingTask");
    final int asyncId;
    final String taskId;
    final long intervalMillis;
    final int maxRuns;
    /**
     * Not reset by stop, so a restart keeps counting toward maxRuns.
     */
    int runCount;
    RepeatingRunnable pendingRun;
    private boolean started;

    RepeatingTask(int asyncId, String taskId, long intervalMillis, int retryUntilMaxRuns) {
        this.asyncId = asyncId;
        this.taskId = taskId;
        this.intervalMillis = intervalMillis;
        this.maxRuns = retryUntilMaxRuns;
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
        // A second start while a run is pending only warns and keeps the existing schedule.
        if (pendingRun == null) {
            LOG.log.trace("Starting taskId:{} asyncId:{} ", taskId, asyncId);
            pendingRun = new RepeatingRunnable(this);
            LOG.todo.getMainHandler().postDelayed(pendingRun, intervalMillis);
            started = true;
        } else
            LOG.log.warn("Task already executing taskId:{} asyncId:{} ", taskId, asyncId);
    }


    @Override
    public synchronized void stop() {
        if (pendingRun != null) {
            LOG.log.trace("Stopping taskId:{} asyncId:{} ", taskId, asyncId);
            LOG.todo.getMainHandler().removeCallbacks(pendingRun);
            pendingRun = null;
            started = false;
        } else
            LOG.log.warn("Task already not running taskId:{} asyncId:{} ", taskId, asyncId);
    }


    synchronized boolean hasRunsRemaining() {
        return started && runCount < maxRuns;
    }


}
