/*
 * Dialog button handler that dismisses the dialog whichever button was pressed; the stored
 * activity is never read.
 */
package unnamed;

import android.content.DialogInterface;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    final BillActivity activity;

    public DialogDismissListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
