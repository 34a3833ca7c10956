/*
 * Scans AsyncBus subscriptions while holding the bus lock, removes each expired one and sends its
 * subscriber a _BUS_TIMEOUT_ code with an empty Json. While any active entry remains, it posts a
 * new checker on the main handler, delayed by the shortest remaining time, so checks run only as
 * often as the nearest timeout needs. Both entry points catch any Throwable so a failing callback
 * cannot escape to the task queue or the handler.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class TimeoutChecker implements Task2, Runnable {

    final AsyncBus asyncBus;

    TimeoutChecker(AsyncBus asyncBus) {
        this.asyncBus = asyncBus;
    }

    @Override
    public void performTask(MuEnvironment LOG) {
        try {
            runTimeoutCheck();
        } catch (Throwable t) {
            LOG.log.error("codeBug:{}", t);
        }
    }

    @Override
    public void run() {
        try {
            runTimeoutCheck();
        } catch (Throwable t) {
            AsyncBus.LOG.log.error("codeBug:{}", t);
        }
    }

    private void runTimeoutCheck() {

        // Stays MAX_VALUE only when no active subscription remains, which is the signal to stop
        // rescheduling.
        long nextTimeout = Long.MAX_VALUE;
        // index only advances when the current entry is kept
        synchronized (asyncBus) {
            for (int i = 0; i < asyncBus.subscriptions.size(); ) {
                Subscription sub = (Subscription) asyncBus.subscriptions.valueAt(i);
                if (!sub.isActive()) {
                    // The callback runs while the bus lock is held, and the entry is removed even
                    // if the callback has no subscriber to reach.
                    notifyTimeout(asyncBus.subscriptions.keyAt(i), sub);
                    asyncBus.subscriptions.removeAt(i);
                } else {
                    nextTimeout = Math.min(sub.getRemainingMillis(), nextTimeout);
                    i++;
                }
            }
        }

        if (nextTimeout != Long.MAX_VALUE)
            AsyncBus.LOG.todo.getMainHandler().postDelayed(new TimeoutChecker(asyncBus), nextTimeout);

    }

    private void notifyTimeout(int asyncId, Subscription subscription) {
        Object subscriber = subscription.getSubscriber();
        // With no subscriber only a warning is logged; the entry is still removed by the caller.
        if (subscriber == null)
            AsyncBus.LOG.log.warn("Can't deliver timeout Subscriber went out of memory for asyncId:{}", asyncId);
        else {
            AsyncBus.LOG.log.warn("Timeout for subscription asyncId:{}", asyncId);
            ReflectUtils.executeOrThrow(subscription.getCallback(), subscriber,
                    asyncId, ResponseCode._BUS_TIMEOUT_, new Json());
        }
    }
}
