/*
 * Click handler for a notification dialog. It logs a "d_noti" action with the given action name
 * and an empty bundle, starts the supplied intent, and then cancels the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

public final class NotificationClickListener extends MuClickListener {

    final BaseActivity activity;
    final String action;
    final Intent intent;
    final AlertDialog dialog;

    public NotificationClickListener(BaseActivity activity, String action, Intent intent, AlertDialog dialog) {
        this.activity = activity;
        this.action = action;
        this.intent = intent;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {

        Bundle bundle = new Bundle();
        activity.logAction("d_noti", null, action, bundle);
        activity.startActivity(intent);

        dialog.cancel();
    }
}
