/*
 * Confirm button of SmsPermissionStep: logs a "confirm_sim" action with state "prepaid" and the
 * SIM name for the owner's serial. It then starts the dialog's permission check.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class SmsPermissionClickListener extends MuClickListener {

    final SmsPermissionStep step;
    SmsPermissionClickListener(SmsPermissionStep step) {
        this.step = step;
    }

    @Override
    public void onMuClick(View view) {
        Bundle bundle = new Bundle(2);
        bundle.putString("state", "prepaid");
        bundle.putString("type", SimCallUtils.getAoiSimName(step.owner.simSerial));
        step.owner.logAction("confirm_sim", bundle);
        step.owner.checkPermissions();
    }
}
