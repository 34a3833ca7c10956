package unnamed;

import java.util.Set;

import in.zalridor.mu.ds.Json;

/**
 * Carries event-bus traffic to the other process.
 */
public interface EventBridge {

  /**
   * Tells the other side which event ids this process subscribes to.
   */
  void syncSubscriptions(Set eventIds);

  void bridgeEvent(String eventId, Json event);
}
