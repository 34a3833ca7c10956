package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The calls made on a connection that have not finished. A call leaves once its status is set;
 * release forgets the rest.
 */
final class CallTracker {

    private final Set<PendingCall> calls = Collections.synchronizedSet(new HashSet<PendingCall>());

    void track(final PendingCall call) {
        calls.add(call);
        call.addStatusCallback(new StatusCallback() {
            @Override
            public void onStatus(Status status) {
                calls.remove(call);
            }
        });
    }

    void release() {
        calls.clear();
    }

    boolean hasPending() {
        return !calls.isEmpty();
    }
}
