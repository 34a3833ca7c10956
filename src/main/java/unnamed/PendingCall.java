package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/**
 * A call to a Play services API, run on the client that its key names; its result is pending
 * until the call sets it.
 */
abstract class PendingCall extends PendingResult {

    abstract Object getClientKey();

    abstract void run(BaseClient client) throws DeadObjectException;

    /** Ends the call without running it. */
    void failWithStatus(Status status) {
        forceFailure(status);
    }
}
