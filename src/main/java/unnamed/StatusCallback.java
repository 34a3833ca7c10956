package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Told the status of a pending result once it is set.
 */
interface StatusCallback {

    void onStatus(Status status);
}
