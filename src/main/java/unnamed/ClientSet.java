package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The API clients of one connection by key, the calls made on them that have not finished, and
 * the hooks told when the connection is about to be dropped.
 */
final class ClientSet {

    final CallTracker callTracker = new CallTracker();
    final Map<Object, ApiClient> clients = new HashMap<>();
    final Set<ConnectionHook> hooks = new HashSet<>();

    ApiClient getClient(Object key) {
        return clients.get(key);
    }

    boolean hasPendingWork() {
        return callTracker.hasPending();
    }
}
