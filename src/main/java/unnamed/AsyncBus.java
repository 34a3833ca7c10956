package unnamed;

import android.util.SparseArray;

import in.zalridor.mu.ds.Json;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncBus implements MuComponent, SchedulerBridge {

    /**
     * volatile so the double-checked locking in getDefault publishes a fully built instance.
     */
    private static volatile AsyncBus INSTANCE;

    static MuEnvironment LOG;

    /**
     * Zero until muInit; each id handed out is taken from here and then advanced.
     */
    private int nextAsyncId;

    /**
     * Maps asyncId to Subscription; changes happen while holding this bus's lock, the same lock
     * TimeoutChecker takes while it scans.
     */
    final SparseArray subscriptions;

    /**
     * Maps taskId to its ScheduledTask.
     */
    private final Map taskTimers;

    private ResponseBridge responseBridge;

    /**
     * The LOG argument is used only on the call that creates the instance; later calls return the
     * existing one.
     */
    public static AsyncBus getDefault(MuEnvironment LOG) {
        if (AsyncBus.INSTANCE == null) {
            synchronized (AsyncBus.class) {
                if (AsyncBus.INSTANCE == null) {
                    AsyncBus.INSTANCE = new AsyncBus(LOG);
                }
            }
        }

        return AsyncBus.INSTANCE;
    }

    private AsyncBus(MuEnvironment LOG) {
        AsyncBus.LOG = LOG;
        taskTimers = new ConcurrentHashMap(10);
        subscriptions = new SparseArray(100);
    }

    public void muInit() {
        LOG = MuEnvironment.get("AsyncBus");
        // The two starting points give the two modes separate id ranges until the lower range
        // reaches 10,000,000.
        nextAsyncId = LOG.app.isAdrishya() ? 10000000 : 1; // ids always > 1mn
    }

    @Override
    public void registerResponseBridge(ResponseBridge responseBridge) {
        this.responseBridge = responseBridge;
        // The new bridge gets the current id set at once, not only on the next subscribe.
        responseBridge.syncSubscriptions(getSubscriptionIds());
    }

    @Override
    public void unRegisterResponseBridge() {
        responseBridge = null;
    }

    public int subscribe(Object callback, long timeoutMillis) {
        LOG.asserT(nextAsyncId != 0, "Init not done{}", this);

        int asyncId = nextAsyncIdValue();
        synchronized (this) {
            subscriptions.append(asyncId, new Subscription(callback, timeoutMillis));
            // The checker is scheduled only when the first entry arrives; it reposts itself while
            // active entries remain and stops once none do, so the next first entry starts it
            // again.
            if (subscriptions.size() == 1)
                LOG.todo.add(LOG, new TimeoutChecker(this));
        }

        if (responseBridge != null)
            responseBridge.syncSubscriptions(getSubscriptionIds());

        LOG.log.trace("subscribe asyncId:{}, subscriber:{} timeout:{}", asyncId, callback,
                LOG.date.formatDateToLoggable(LOG.date.getTime() + timeoutMillis));
        return asyncId;
    }


    @Override
    public int addSubscription(int subId, long durationInMillis) {
        LOG.asserT(nextAsyncId != 0, "Init not done{}", this);
        // A new id is allocated and mapped to the same Subscription object as subId, so both ids
        // reach one callback.
        int extraSubId = nextAsyncIdValue();
        addSubscription(subId, extraSubId, durationInMillis);
        return extraSubId;
    }

    @Override
    public void addSubscription(int subId, int extraSubId, long durationInMillis) {
        LOG.asserT(nextAsyncId != 0, "Init not done{}", this);
        Subscription sub = (Subscription) subscriptions.get(subId);
        // The bridge is asked first. If both sides know subId the assert fires; if neither does,
        // only a warning is logged; if only the bridge does, nothing is stored here.
        boolean bridgeAddSub = responseBridge != null ? responseBridge.bridgeAddSubscription(subId, extraSubId, durationInMillis) : false;
        if (sub != null && bridgeAddSub)
            LOG.asserT(false, "asyncId {} overlapping between processes", subId);
        else if (sub == null && !bridgeAddSub)
            LOG.log.warn("addSubscription no subscription found for subId:{}, extraSubId:{}", subId, extraSubId);
        else if (sub != null) {
            // The shared Subscription gets the longer timeout before the alias is added, so the
            // extra id does not time out early.
            sub.extendTimeout(durationInMillis);
            synchronized (this) {
                subscriptions.append(extraSubId, sub);
            }
            LOG.log.trace("addSubscription subId:{}, extraSubId:{}, timeout:{}, subscription", subId, extraSubId, durationInMillis, sub);
        }
    }


    public void done(MuEnvironment LOG, int asyncId, ResponseCode code, Json jResponse) {
        LOG.log.trace("Sending last response to asyncId:{}, code:{}, response:{}", asyncId, code, jResponse);
        // This flag marks a response that already came back through the bridge; it is removed so
        // the callback does not see it and the response is not bridged again.
        boolean isBridgedResposne = jResponse.optBoolean("bridgedResponse", false);
        if (isBridgedResposne) {
            //means response came from the bridge - don't bridge it again
            jResponse.remove("bridgedResponse");
        }
        boolean eventProcessed = false;
        if (!isBridgedResposne && responseBridge != null) {
            eventProcessed = responseBridge.bridgeResponseDone(asyncId, code, jResponse);

        }
        // Local delivery happens when there is no bridge, the bridge did not take the response, or
        // it came from the bridge; cancelling afterwards also stops any timer using this id.
        if (!eventProcessed) {
            deliverResponse(asyncId, code, jResponse);
            this.cancel(AsyncBus.LOG, asyncId);
        }
    }

    public void ping(MuEnvironment LOG, int asyncId, ResponseCode code, Json jResponse) {
        LOG.log.trace("Sending intermediate response to asyncId:{}, code:{}, response:{}", asyncId, code, jResponse);
        boolean isBridgedResposne = jResponse.optBoolean("bridgedResponse", false);
        if (isBridgedResposne) {
            //means response came from the bridge - don't bridge it again
            jResponse.remove("bridgedResponse");
        }
        boolean eventProcessed = false;
        if (!isBridgedResposne && responseBridge != null) {
            eventProcessed = responseBridge.bridgeResponsePing(asyncId, code, jResponse);

        }
        // Unlike done, the subscription is kept so further responses can arrive.
        if (!eventProcessed) {
            deliverResponse(asyncId, code, jResponse);
        }

    }

    private void deliverResponse(int asyncId, ResponseCode code, Json jResponse) {
        Subscription subscription = (Subscription) subscriptions.get(asyncId);
        // A missing or expired subscription is cancelled so its timers are stopped too; otherwise
        // the callback is queued, not called inline.
        if (subscription == null || !subscription.isActive()) {
            LOG.log.warn("Subscription {} for id:{}", subscription == null ? "not found" : "expired", asyncId);
            cancel(AsyncBus.LOG, asyncId);
        } else {
            SubscriptionResponseTask task = new SubscriptionResponseTask(subscription, asyncId, code, jResponse);
            LOG.todo.add(AsyncBus.LOG, task);
        }
    }

    public void cancel(MuEnvironment LOG, int asyncId) {
        if (subscriptions.get(asyncId) == null)
            LOG.log.warn("Cancel No subscription found for id:{}", asyncId);
        else {
            LOG.log.trace("Cancelling subscription for asyncId:{}", asyncId);
            synchronized (this) {
                subscriptions.remove(asyncId);
            }
        }
        // The timer sweep runs even when no subscription was found, and removing one aliased id
        // leaves the other ids of the same Subscription in place.
        Iterator it = taskTimers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            ScheduledTask task = (ScheduledTask) e.getValue();
            if (task.getAsyncId() == asyncId) {
                task.stop();
                it.remove();
                LOG.log.warn("removing timerTaskId:{} taskId:{}", task.getAsyncId(), task.getTaskId());
            }
        }
    }

    public int setTimeout(MuEnvironment LOG, Object callback, String taskId, long timeoutMillis) {
        ScheduledTask timerTask = (ScheduledTask) taskTimers.get(taskId);
        // A taskId already present reuses its task and asyncId; the callback and timeout passed
        // now are then ignored.
        if (timerTask == null) {
            int extaSubTime = 5000; //extra 5 sec
            // The subscription outlives the timer by 5 seconds: a 2000 ms timeout subscribes for
            // 7000 ms.
            int asyncId = subscribe(callback, timeoutMillis + (long) (extaSubTime));
            timerTask = new TimeoutTask(asyncId, taskId, timeoutMillis);
            taskTimers.put(taskId, timerTask);
            LOG.log.trace("setTimeout asyncId:{}, taskId:{}, duration:{}", asyncId, taskId, timeoutMillis);
        }
        timerTask.start();
        return timerTask.getAsyncId();
    }

    public int setInterval(MuEnvironment LOG, Object callback, String taskId, long intervalMillis, long maxDurationInMillis) {
        ScheduledTask timerTask = (ScheduledTask) taskTimers.get(taskId);
        if (timerTask == null) {
            int extaSubTime = 5000; //extra 5 sec
            int asyncId = subscribe(callback, maxDurationInMillis + (long) (extaSubTime));
            // Integer division: 10000 ms over a 3000 ms interval gives 3 runs. An interval of 0
            // throws ArithmeticException.
            int maxRuns = Long.valueOf(maxDurationInMillis / intervalMillis).intValue();
            timerTask = new RepeatingTask(asyncId, taskId, intervalMillis, maxRuns);
            taskTimers.put(taskId, timerTask);
            LOG.log.trace("setInterval asyncId:{}, taskId:{}, interval:{}, maxDurationInMillis:{}", asyncId, taskId, intervalMillis, maxDurationInMillis);
        }
        timerTask.start();
        return timerTask.getAsyncId();
    }

    @Override
    public int debounce(MuEnvironment LOG, Object callback, String taskId, long waitMillis) {
        return debounce(LOG, callback, taskId, waitMillis, false);
    }

    public int debounce(MuEnvironment LOG, Object callback, String taskId, long waitMillis, boolean immediate) {
        // The cast requires that a taskId used here is never also used with setTimeout or
        // setInterval.
        DebounceTask timerTask = (DebounceTask) taskTimers.get(taskId);
        if (timerTask == null)
            timerTask = createDebounceTask(callback, taskId, waitMillis, immediate);
        else if (subscriptions.indexOfKey(timerTask.getAsyncId()) < 0) {
            timerTask.stop();
            taskTimers.remove(taskId);
            timerTask = createDebounceTask(callback, taskId, waitMillis, immediate);
        } else {
                  /*   keeping debounce task alive -
                    continue with previous asyncId and timer
                     reset its subscription timeout with the new delay*/
            int extaSubTime = 5000; //extra 5 sec
            // The task keeps its id and gets the new wait, and its subscription timeout becomes
            // wait + 5000 ms from now.
            timerTask.setWaitMillis(waitMillis);
            Subscription sub = (Subscription) subscriptions.get(timerTask.getAsyncId());
            sub.resetTimeout(waitMillis + extaSubTime);
            LOG.log.trace("debounce rescheduling asyncId:{}, taskId:{}, wait:{}, immediate:{}", timerTask.getAsyncId(), taskId, waitMillis, immediate);
        }
        // All three branches end here, so each debounce call restarts the wait on the same task.
        timerTask.start();
        return timerTask.getAsyncId();
    }

    private DebounceTask createDebounceTask(Object callback, String taskId, long waitMillis, boolean immediate) {
        int extaSubTime = 5000; //extra 5 sec
        int asyncId = subscribe(callback, waitMillis + (long) (extaSubTime));
        DebounceTask timerTask = new DebounceTask(asyncId, taskId, waitMillis, immediate);
        taskTimers.put(taskId, timerTask);
        LOG.log.trace("debounce asyncId:{}, taskId:{}, wait:{}, immediate:{}", asyncId, taskId, waitMillis, immediate);
        return timerTask;
    }


    /**
     * Returns false, after cancelling the id, when the subscription is missing or expired; returns
     * true once the response is queued.
     */
    boolean deliverTaskResponse(String taskId, int asyncId, ResponseCode code, Json jResponse, boolean isLast) {
        Subscription subscription = (Subscription) subscriptions.get(asyncId);
        if (subscription == null || !subscription.isActive()) {
            LOG.log.warn("Subscription {} for id:{}", subscription == null ? "not found" : "expired", asyncId);
            cancel(AsyncBus.LOG, asyncId);
            return false;
        } else {
            TimerResponseTask responseTask = new TimerResponseTask(subscription, taskId, asyncId, code, jResponse, isLast);
            LOG.todo.add(AsyncBus.LOG, responseTask);
            return true;
        }
    }

    private synchronized int nextAsyncIdValue() {
        // Post-increment: the caller gets the current value and the counter moves on by one.
        return nextAsyncId++;
    }

    /**
     * Returns a copy of the current ids, including alias ids added by addSubscription.
     */
    private synchronized Set getSubscriptionIds() {
        Set keys = new HashSet();

        for (int i = 0; i < this.subscriptions.size(); i++) {
            keys.add(this.subscriptions.keyAt(i));
        }

        return keys;
    }
}
