/*
 * Positive-button handler for the delete-pack confirmation: it logs "d_pack_del_ok", removes the
 * account for the stored SIM serial and key through the shared vaaduka object, then dismisses the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class DeletePackConfirmClick extends MuClickListener {

  final TalktimeActivity activity;
  final Bundle extras;
  final String simSerial;
  final String accountKey;
  final AlertDialog dialog;


  public DeletePackConfirmClick(final TalktimeActivity activity, final Bundle extras,
      final String simSerial, final String accountKey, final AlertDialog dialog) {
    this.activity = activity;
    this.extras = extras;
    this.simSerial = simSerial;
    this.accountKey = accountKey;
    this.dialog = dialog;
  }

  @Override
  public void onMuClick(final View view) {
    activity.logAction("d_pack_del_ok", extras);
    TalktimeActivity.checkLaunchState().ui.vaaduka
        .removeAccount(TalktimeActivity.checkLaunchState(), activity, simSerial, accountKey);
    // Dismissal follows straight after the call returns, without waiting for any outcome of the
    // removal.
    dialog.dismiss();
  }
}
