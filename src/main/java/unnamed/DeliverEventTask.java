/*
 * Queued task that hands one event to each live subscription in a list shared with the bus,
 * building an EventDelivery for each one. Dead subscriptions are removed from that same list while
 * it is walked, so the bus's list shrinks in place.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class DeliverEventTask implements Task2 {

  final EventBus bus;
  final List subscribers;
  final String eventId;
  final Json event;

  DeliverEventTask(EventBus bus, List subscribers, String eventId, Json event) {
    this.bus = bus;
    this.subscribers = subscribers;
    this.eventId = eventId;
    this.event = event;
  }

  @Override
  public void performTask(MuEnvironment localLogger) {

    Subscription2 subscription;
    for (Object sub : this.subscribers) {
      subscription = (Subscription2) sub;
      if (!subscription.isAlive()) {
        this.subscribers.remove(sub);
        continue;
      }

      EventDelivery eventDel = EventDelivery.create(subscription, this.eventId, this.event);
      eventDel.deliver(localLogger);
    }
  }
}
