/*
 * Cancel-button handler for the airplane-mode alert; it cancels only that alert, because
 * onMuCreate dismisses the pull fragment itself right after showing it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {

    final UssdPullFragment fragment;
    final AlertDialog dialog;

    DialogCancelListener(UssdPullFragment usdPullFragment, AlertDialog alertDialog) {
        fragment = usdPullFragment;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
