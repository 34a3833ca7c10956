/*
 * Forwards local event-bus events across the bridge only for event ids the other side has
 * subscribed to. BridgeHandler replaces subscribedEvents when an EventBusSubSync arrives, and
 * syncSubscriptions sends this side's own ids the other way.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.HashSet;
import java.util.Set;

public final class EventSyncBridge implements EventBridge {

  final ServiceBridge bridge;
  /**
   * Starts empty, so no event is bridged until a sync arrives.
   */
  Set<String> subscribedEvents;

  EventSyncBridge(final ServiceBridge bridge) {
    this.bridge = bridge;
    this.subscribedEvents = new HashSet<>();
  }

  @Override
  public void syncSubscriptions(final Set eventIds) {

    final Json payload = new Json();
    payload.put("eventIds", eventIds);

    bridge.sendMessage(MessageType.EventBusSubSync.what, payload);
  }

  @Override
  public void bridgeEvent(final String eventId, final Json event) {

    if (subscribedEvents.contains(eventId)) {
      final Json json = new Json();
      json.put("eventId", eventId);
      json.put("event", event);

      bridge.sendMessage(MessageType.EventBusEvent.what, json);
    }

  }
}
