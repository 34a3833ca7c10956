/*
 * Delivers one timer response. While the subscription is active, the callback is invoked by
 * reflection with asyncId, status and args, and asyncId is cancelled afterwards only when
 * cancelAfter is set. A null or inactive subscription always cancels asyncId on the bus and logs a
 * warning, so the id is released in that case too.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class TimerResponseTask implements Task2 {

  private static final MuEnvironment log = MuEnvironment.get("TimerResponse");

  private String taskId;
  private int asyncId;
  private Json args;
  private ResponseCode status;
  private Subscription subscription;
  private boolean cancelAfter;

  TimerResponseTask(Subscription subscription, String taskId, int asyncId, ResponseCode status,
      Json args, boolean cancelAfter) {
    this.taskId = taskId;
    this.asyncId = asyncId;
    this.args = args;
    this.status = status;
    this.subscription = subscription;
    this.cancelAfter = cancelAfter;
  }

  @Override
  public void performTask(MuEnvironment env) {

    if (this.subscription != null && subscription.isActive()) {

      ReflectUtils.executeOrThrow(subscription.getCallback(), subscription.getSubscriber(),
          asyncId, status, args);

      if (this.cancelAfter)
        env.asyncBus.cancel(env, asyncId);

    } else {

      env.asyncBus.cancel(env, this.asyncId);
      env.log.warn("Sub has become inactive taskId:{} asyncId:{}", this.taskId, this.asyncId);
    }
  }
}
