/*
 * Queued task that delivers a batch of (eventId, event) pairs to the subscriptions registered on
 * the bus when it runs. For each pair it looks up the bus's list, warns and skips when none exist,
 * delivers to each live subscription and prunes dead ones. An event id whose list ends up empty is
 * removed from the bus map.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class DeliverPostedEventsTask implements Task2 {

  final EventBus bus;
  final List events;

  DeliverPostedEventsTask(EventBus bus, List events) {
    this.bus = bus;
    this.events = events;
  }

  @Override
  public void performTask(MuEnvironment localLogger) {

    for (Pair<String, Json> pair : (List<Pair<String, Json>>)this.events) {
      if (!this.bus.subscriptions.containsKey(pair.first)) {
        localLogger.log.warn("No subscriber for eventId:{} in this process", pair.first);
        continue;
      }

      localLogger.log.trace("delivering events postNow eventId:{}, event:{}", pair.first, pair.second);
      List<Subscription2> lstSubscriptions = (List<Subscription2>)this.bus.subscriptions.get(pair.first);

      for (Subscription2 subscription : lstSubscriptions) {
        if (!subscription.isAlive()) {
          lstSubscriptions.remove(subscription);
          continue;
        }

        EventDelivery eventDel = EventDelivery.create(subscription, (String) pair.first, (Json) pair.second);
        eventDel.deliver(localLogger);
      }

      if (lstSubscriptions.size() == 0) {
        this.bus.subscriptions.remove(pair.first);
        localLogger.log.warn("No active subscriber left for eventId:{}", pair.first);
      }
    }
  }
}
