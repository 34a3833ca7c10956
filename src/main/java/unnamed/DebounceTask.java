package unnamed;

import android.os.SystemClock;

import in.zalridor.mu.ds.Json;

final class DebounceTask implements ScheduledTask {

    static final MuEnvironment LOG = MuEnvironment.get("DebounceExecutable");
    int asyncId;
    String taskId;
    Runnable pendingRunnable;
    private long waitMillis;
    private boolean immediate;
    private long lastPingTime;

    DebounceTask(int asyncId, String taskId, long durationInMillis, boolean immediate) {
        this.asyncId = asyncId;
        this.taskId = taskId;
        this.waitMillis = durationInMillis;
        this.immediate = immediate;
    }

    public void setWaitMillis(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    @Override
    public void start() {
        LOG.log.trace("execute requested taskId:{} asyncId:{} ", taskId, asyncId);
        long currTime = SystemClock.elapsedRealtime();
        // True when no runnable is queued.
        boolean isPending = (pendingRunnable == null);
        if (immediate) {
            //every call has to be processed first immediately wait until waittime to run next subsequent call
            if (lastPingTime + waitMillis < currTime) //ping only if the wait has passed since the last call
            {
                Json response = new Json();
                response.put("taskId", taskId);
                LOG.asyncBus.ping(LOG, asyncId, ResponseCode._SUCCESS_, response);
            }
            // Updated on every call, even without a ping. With wait 1000 and calls at 0, 800 and
            // 1600 ms, only the first call pings.
            lastPingTime = currTime;
            if (isPending) {
                pendingRunnable = new DebounceLeadingRunnable(this);
            }
        } else {
            //runnable is an effort to collate all calls until last captures all and fires after delay
            if (isPending) {
                // Trailing mode: only the last call in a burst delivers, waitMillis after that
                // call.
                pendingRunnable = new DebounceTrailingRunnable(this);
            } else {
                //remove previous one and add it after delay - last call will win
                LOG.todo.getMainHandler().removeCallbacks(pendingRunnable);
            }
        }

        // In trailing mode the removed runnable is posted again here, which restarts the wait.
        LOG.todo.getMainHandler().postDelayed(pendingRunnable, waitMillis);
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
    public void stop() {
        LOG.log.trace("Stopping taskId:{} asyncId:{} ", taskId, asyncId);
        LOG.todo.getMainHandler().removeCallbacks(pendingRunnable);
    }
}
