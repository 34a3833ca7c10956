package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus implements MuComponent, EventBus2 {

  /**
   * Set from the environment given to the first getDefault call, then replaced by muInit with the
   * "EventBus" environment.
   */
  private static MuEnvironment     logger;
  private static EventBus          instance;

  private EventBridge              eventBridge;
  /**
   * Maps each event id to a CopyOnWriteArrayList of Subscription2 created by addSubscriber; an id
   * is dropped once its list is found empty.
   */
  final Map                        subscriptions;

  /**
   * Lazy singleton checked twice under the class lock; only the first call's environment is used,
   * and later calls ignore it.
   */
  public static EventBus getDefault(MuEnvironment dlr) {
    if (instance == null) {
      synchronized(EventBus.class) {
        if (instance == null) {
          instance = new EventBus(dlr);
        }
      }
    }

    return instance;
  }

  private EventBus(MuEnvironment dlr) {
    logger = dlr;
    subscriptions = new ConcurrentHashMap();
  }

  @Override
  public void muInit() {
    logger = MuEnvironment.get("EventBus");
  }

  @Override
  public void registerEventBridge(EventBridge eventBridge) {
    this.eventBridge = eventBridge;
    eventBridge.syncSubscriptions(this.subscriptions.keySet());
  }

  @Override
  public void unRegisterEventBridge() {
    this.eventBridge = null;
  }

  @Override
  public synchronized void postNow(MuEnvironment localLogger, String eventId, Json event) {
    dispatchEvent(localLogger, eventId, event, true);
  }

  @Override
  public void postNow(MuEnvironment localLogger, List<Pair<String, Json>> events) {

    for (Pair<String, Json> pair: events) {
      localLogger.log.trace("bridging events postNow eventId:{}, event:{}", pair.first, pair.second);
      if (eventBridge != null) {
        eventBridge.bridgeEvent(pair.first, pair.second);
      }
    }

    localLogger.todo.addToBeginning(localLogger, new DeliverPostedEventsTask(this, events));
  }

  @Override
  public synchronized void post(MuEnvironment localLogger, String eventId, Json event) {
    dispatchEvent(localLogger, eventId, event, false);
  }

  private void dispatchEvent(MuEnvironment localLogger, String eventId, Json event, boolean forcasting) {

    localLogger.log.trace("posting event eventId:{}, event:{}", eventId, event);

    // An event flagged bridgedEvent=true came in through the bridge; the flag is stripped and the
    // event is not bridged a second time.
    if (event.optBoolean("bridgedEvent", false)) {
      event.remove("bridgedEvent");
    } else if (eventBridge != null) {
      eventBridge.bridgeEvent(eventId, event);
    }

    if (!this.subscriptions.containsKey(eventId)) {
      localLogger.log.warn("No subscriber for eventId:{} in this process", eventId);
      return;
    }

    List<Subscription2> lstSubscriptions = (List<Subscription2>)this.subscriptions.get(eventId);
    // The task gets the bus's live list rather than a copy, so dead entries it finds are removed
    // from the bus's own list.
    Task2 todoTask = new DeliverEventTask(this, lstSubscriptions, eventId, event);
    if (forcasting) {
      localLogger.todo.addToBeginning(localLogger, todoTask);
    } else {
      localLogger.todo.add(localLogger, todoTask);
    }

    if (lstSubscriptions.size() == 0) {
      this.subscriptions.remove(eventId);
      localLogger.log.warn("No active subscriber left for eventId:{}", eventId);
    }
  }

  @Override
  public void subscribe(Object subscriber, String eventId) {
    logger.log.trace("subscribing eventId:{}, subscriber:{}", eventId, subscriber);
    addSubscriber(new Subscription2(subscriber), eventId);
    if (this.eventBridge != null) {
      this.eventBridge.syncSubscriptions(this.subscriptions.keySet());
    }
  }

  @Override
  public void subscribe(Object subscriber, String eventId, String ... eventIds) {
    // Copied into a mutable list so the first id can be prepended; all ids then share one
    // Subscription2, in call order.
    List<String> lstEventIds = new ArrayList(Arrays.asList(eventIds));
    lstEventIds.add(0, eventId);

    logger.log.trace("subscribing eventIds:{}, subscriber:{}", logger.collection.toString(lstEventIds), subscriber);
    Subscription2 newManaged = new Subscription2(subscriber);
    for (String tempId : lstEventIds) {
      addSubscriber(newManaged, tempId);
    }

    if (this.eventBridge != null) {
      this.eventBridge.syncSubscriptions(this.subscriptions.keySet());
    }
  }

  @Override
  public void subscribe(Object subscriber, String[] eventIds) {
    // Needs at least one element; an empty array throws on eventIds[0].
    subscribe(subscriber, eventIds[0], Arrays.copyOfRange(eventIds, 1, eventIds.length));
  }

  @Override
  public void unsubscribe(Object subscriber, String eventId) {
    removeSubscriber(subscriber, eventId);
  }

  @Override
  public void unsubscribe(Object subscriber, String eventId, String ... eventIds) {

    removeSubscriber(subscriber, eventId);
    for (String tempId : eventIds) {
      removeSubscriber(subscriber, tempId);
    }
  }

  private synchronized void addSubscriber(Subscription2 newManaged, String eventId) {
    List<Subscription2> lstSubscriptions = (List<Subscription2>)this.subscriptions.get(eventId);
    if (lstSubscriptions == null) {
      lstSubscriptions = new CopyOnWriteArrayList<Subscription2>();
      this.subscriptions.put(eventId, lstSubscriptions);
    } else {
      if (lstSubscriptions.contains(newManaged)) {
        logger.log.warn("Subscriber already registered to:{}", eventId);
        return;
      }
    }

    lstSubscriptions.add(newManaged);
  }

  private synchronized void removeSubscriber(Object subscriber, String eventId) {
    logger.log.trace("unsubscribe eventId:{}, subscriber:{}", eventId, subscriber);

    if (!this.subscriptions.containsKey(eventId)) {
      return;
    }

    List<Subscription2> lstSubscriptions = (List<Subscription2>)this.subscriptions.get(eventId);
    int size = lstSubscriptions.size();
    // The index steps back after each removal: with [a, b, a] and subscriber a, i=0 removes a,
    // then i=0 sees b, i=1 removes a, and size ends at 1.
    for (int i = 0; i < size; i++) {
      Subscription2 sub = lstSubscriptions.get(i);
      // Entries whose subscriber is now null are pruned whatever subscriber was passed; matching
      // is by reference.
      if ((sub.getSubscriber() == null) || (sub.getSubscriber() == subscriber)) {
        lstSubscriptions.remove(i);
        i--;
        size--;
      }
    }

    // size counts what is left, so an id that lost its last entry is dropped.
    if (size == 0) {
      this.subscriptions.remove(eventId);
    }
  }

}
