package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a call to a Play services API, pending until its status is set. The status is set
 * once; each callback hears it once, at once if it is already set.
 */
class PendingResult {

    private Status status;
    private final List<StatusCallback> callbacks = new ArrayList<>();

    void addStatusCallback(StatusCallback callback) {
        Status known;
        synchronized (this) {
            known = status;
            if (known == null) callbacks.add(callback);
        }
        if (known != null) callback.onStatus(known);
    }

    /** Sets a failed status, unless a status is already set. */
    void forceFailure(Status failure) {
        List<StatusCallback> toTell;
        synchronized (this) {
            if (status != null) return;
            status = failure;
            toTell = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (StatusCallback callback : toTell) callback.onStatus(failure);
    }
}
