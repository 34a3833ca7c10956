/*
 * Logs an "exit" action on the pack dialog, then dismisses it; attached to the hint view's exit
 * button.
 */
package unnamed;

import android.view.View;

final class ExitClickListener extends MuClickListener{

  final MissingRatePackDialog dialog;

  ExitClickListener(MissingRatePackDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onMuClick(View v) {
    dialog.logAction("exit");
    dialog.dismiss();
  }

}
