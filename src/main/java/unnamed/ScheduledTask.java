/*
 * Start/stop contract for AsyncBus timers, each bound to an asyncId and taskId.
 */
package unnamed;

interface ScheduledTask {

    int getAsyncId();

    String getTaskId();

    void start();

    void stop();

}
