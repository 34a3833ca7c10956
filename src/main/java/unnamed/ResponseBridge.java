/*
 * Callbacks that deliver done and ping results per domain id, register single subscriptions and
 * sync a whole set.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Set;

public interface ResponseBridge {

  boolean bridgeResponseDone(int domainId, ResponseCode code, Json result);

  boolean bridgeResponsePing(int domainId, ResponseCode code, Json result);

  boolean bridgeAddSubscription(int id, int subId, long userRef);

  void syncSubscriptions(Set subscriptions);
}
