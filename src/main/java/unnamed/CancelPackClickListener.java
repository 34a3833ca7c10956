/*
 * Logs a "cancel" action on the pack dialog, then dismisses it; attached to the entry view's
 * cancel button.
 */
package unnamed;

import android.view.View;

final class CancelPackClickListener extends MuClickListener{

  final MissingRatePackDialog dialog;

  CancelPackClickListener(MissingRatePackDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onMuClick(View v) {
    dialog.logAction("cancel");
    dialog.dismiss();
  }

}
