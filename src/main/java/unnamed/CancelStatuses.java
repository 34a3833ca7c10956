package unnamed;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * The status of a pending call cancelled because its connection was dropped.
 */
final class CancelStatuses {

    static final Status CANCEL_STATUS = new Status(CommonStatusCodes.CANCELED,
            "The connection was dropped while this call was pending.");

    private CancelStatuses() {
    }
}
