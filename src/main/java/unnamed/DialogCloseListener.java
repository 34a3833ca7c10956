package unnamed;

import android.support.v7.app.AlertDialog;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

/**
 * "Got it" on the bill's "email sent" dialog: closes it.
 */
public final class DialogCloseListener extends MuClickListener {

    final BillActivity activity;
    final AlertDialog dialog;

    public DialogCloseListener(BillActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("d_sent_ok");
        dialog.dismiss();
    }
}
