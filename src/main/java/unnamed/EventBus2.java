package unnamed;

import android.util.Pair;

import java.util.List;

import in.zalridor.mu.ds.Json;

/**
 * The event bus of the environment ({@code env.eventBus}): delivers posted events to the
 * subscribers of their event id, and hands them to a bridge for the other process.
 */
public interface EventBus2 extends MuComponent {

  void registerEventBridge(EventBridge eventBridge);

  void unRegisterEventBridge();

  void post(MuEnvironment env, String eventId, Json event);

  /**
   * Like post, but delivered ahead of the tasks already queued.
   */
  void postNow(MuEnvironment env, String eventId, Json event);

  void postNow(MuEnvironment env, List<Pair<String, Json>> events);

  void subscribe(Object subscriber, String eventId);

  void subscribe(Object subscriber, String eventId, String... eventIds);

  /**
   * Subscribes to every id of a non-empty array.
   */
  void subscribe(Object subscriber, String[] eventIds);

  void unsubscribe(Object subscriber, String eventId);

  void unsubscribe(Object subscriber, String eventId, String... eventIds);
}
