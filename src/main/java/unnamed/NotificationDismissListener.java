/*
 * Click handler that logs a "d_noti" action through the activity, passing the stored action string
 * and an empty Bundle, and then cancels the stored alert dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

public final class NotificationDismissListener extends MuClickListener {

    final BaseActivity activity;
    final String action;
    final AlertDialog dialog;

    public NotificationDismissListener(BaseActivity activity, String action, AlertDialog dialog) {
        this.activity = activity;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("d_noti", null, action, new Bundle());
        // Cancel runs after the log call, so the action is recorded even though the dialog then
        // closes.
        dialog.cancel();
    }
}
