/*
 * Logs a "d_pn_off_no" action, then cancels the dialog without changing any client preference.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelClickListener extends MuClickListener {

    final GeneralSettingsFragment host;
    final AlertDialog dialog;

    DialogCancelClickListener(GeneralSettingsFragment host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        host.logAction("d_pn_off" + "_no");

        dialog.cancel();
    }
}
