/*
 * Runs when a timeout fires. It delivers a _SUCCESS_ response carrying the taskId to the async bus
 * for the timer's taskId and asyncId, then logs it. Any throwable is reported through codeBug
 * rather than escaping run().
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class TimeoutTask2 implements Runnable {
  final TimeoutTask timerTask;

  TimeoutTask2(TimeoutTask timerTask) {
    this.timerTask = timerTask;
  }

  @Override
  public void run() {

    try {
      Json args = new Json();
      args.put("taskId", this.timerTask.taskId);

      AsyncBus.getDefault(TimeoutTask.LOG).deliverTaskResponse(this.timerTask.taskId, this.timerTask.asyncId,
          ResponseCode._SUCCESS_, args, true);

      TimeoutTask.LOG.log.trace("timeout task finished taskId:{} asyncId:{}", this.timerTask.taskId,
          this.timerTask.asyncId);
      
    } catch (Throwable e) {
      TimeoutTask.LOG.codeBug(e, "taskId:{} asyncId:{}", this.timerTask.taskId, this.timerTask.asyncId);
    }
  }
}
