package unnamed;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * The status of a pending call cancelled when every pending call was.
 */
final class ForcedCancelStatuses {

    static final Status FORCED_CANCEL_STATUS = new Status(CommonStatusCodes.CANCELED,
            "All pending calls were cancelled.");

    private ForcedCancelStatuses() {
    }
}
