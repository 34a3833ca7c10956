/*
 * Holds a subscriber weakly, together with its reflected onResponse(int, ResponseCode, Json)
 * method and a deadline measured on SystemClock.elapsedRealtime. AsyncBus and TimeoutChecker read
 * isActive before invoking the method; it needs the subscriber still reachable and the deadline
 * not yet passed.
 */
package unnamed;

import android.os.SystemClock;

import in.zalridor.mu.ds.Json;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

final class Subscription {

    private static final MuEnvironment LOG = MuEnvironment.get("Subscription");

    /**
     * Weak, so a pending subscription does not keep its subscriber alive; once the subscriber is
     * collected, isActive turns false.
     */
    private final WeakReference subscriber;
    private final Method callback;
    private long timeoutMillis, startTime;
    /**
     * Captured at construction so hashCode stays fixed after the referent is cleared.
     */
    private int hash;

    Subscription(Object subscriber, long deltaMillis) {

        String targetMethod = "onResponse";
        Class callbackParam[] = {int.class, ResponseCode.class, Json.class};
        Method onResponse = ReflectUtils.getMethodRet(subscriber.getClass(), targetMethod, void.class, callbackParam);
        // rejects static, abstract, bridge and synthetic methods
        LOG.asserT(onResponse != null && (onResponse.getModifiers() & 0x1448) == 0,
                "{} does not implement {}", subscriber.getClass(), targetMethod);

        this.subscriber = new WeakReference(subscriber);
        this.timeoutMillis = deltaMillis;
        this.callback = onResponse;
        this.startTime = SystemClock.elapsedRealtime();
        this.hash = subscriber.hashCode();
    }

    boolean isActive() {
        // Example: started at 1000 with 5000 ms, it is active until just before 6000.
        return subscriber.get() != null && SystemClock.elapsedRealtime() < startTime + timeoutMillis;
    }

    long getRemainingMillis() {
        // Negative once the deadline has passed.
        return startTime + timeoutMillis - SystemClock.elapsedRealtime();
    }

    void resetTimeout(long millis) {
        // Restarts from now: resetting to 4000 at time 7000 gives a deadline of 11000.
        this.startTime = SystemClock.elapsedRealtime();
        this.timeoutMillis = millis;
    }

    void extendTimeout(long millis) {
        // Keeps the original start: extending 5000 by 3000 moves a 6000 deadline to 9000.
        this.timeoutMillis = this.timeoutMillis + millis;
    }

    Object getSubscriber() {
        return subscriber.get();
    }

    Method getCallback() {
        return callback;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Subscription that = (Subscription) o;

            return this.startTime != that.startTime ? false : (this.timeoutMillis != that.timeoutMillis ? false : this.subscriber.get() == that.subscriber.get());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }

}
