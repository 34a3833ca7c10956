/*
 * Handles the negative button of the pack-hide dialog by logging "pack_hide_neg" with the captured
 * extras. It cancels rather than dismisses the dialog, so any cancel listener set on it runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

final class PackHideNegativeClick extends MuClickListener {
    final SimDetailFragment owner;
    final Bundle extras;
    final AlertDialog dialog;

    PackHideNegativeClick(SimDetailFragment fragment, Bundle bundle, AlertDialog alertDialog) {
        owner = fragment;
        extras = bundle;
        dialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("pack_hide_neg", extras);
        dialog.cancel();
    }
}
