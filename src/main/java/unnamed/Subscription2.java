/*
 * Wraps one subscriber for EventBus. It holds the subscriber weakly, finds its void
 * onEvent(String, Json) method by reflection once, and compares by subscriber identity.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

final class Subscription2 {

  private final static MuEnvironment logger = MuEnvironment.get("Subscription");

  /**
   * Weak, so a subscriber can be collected without unsubscribing; isAlive then turns false and the
   * delivery code drops the entry.
   */
  private final WeakReference subscriberRef;
  private final Method onEventMethod;
  /**
   * Captured at construction, so hashCode stays fixed after the subscriber is collected.
   */
  private final int subscriberHash;

  Subscription2(Object subscriber) {

    Method onEventMethod = ReflectUtils.getMethodRet(subscriber.getClass(), "onEvent", Void.TYPE, String.class, Json.class);
    // onEvent must not be static, abstract, bridge or synthetic
    logger.asserT((onEventMethod != null) && ((onEventMethod.getModifiers() & 0x1448) == 0),
            "{} does not implement {}", subscriber.getClass(), "onEvent");
    this.subscriberRef = new WeakReference(subscriber);
    this.onEventMethod = onEventMethod;
    this.subscriberHash = subscriber.hashCode();
  }

  boolean isAlive() {
    return this.subscriberRef.get() != null;
  }

  Object getSubscriber() {
    return this.subscriberRef.get();
  }

  Method getOnEventMethod() {
    return this.onEventMethod;
  }

  @Override
  public boolean equals(Object object) {

    if (object instanceof Subscription2) {
      Subscription2 other = (Subscription2) object;

      // Compares the referents by identity, not by equals; two subscriptions whose subscribers
      // have both been collected compare equal.
      return (this.subscriberRef.get() == other.subscriberRef.get());
    }

    return false;
  }

  @Override
  public int hashCode() {
    return this.subscriberHash;
  }

}
