package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.DataActivity;

/**
 * "Got it" on the data screen's usage-access dialog: closes it.
 */
public final class DialogDismissClick extends MuClickListener {

    final DataActivity activity;
    final AlertDialog dialog;

    public DialogDismissClick(DataActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("d_got_it");
        dialog.dismiss();
    }
}
