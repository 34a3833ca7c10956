/*
 * Negative-button handler for the delete-pack confirmation: it logs "d_pack_del_neg" with the same
 * extras as the other delete events and cancels the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class DeletePackCancelClick extends MuClickListener {

  final TalktimeActivity activity;
  final Bundle extras;
  final AlertDialog dialog;


  public DeletePackCancelClick(final TalktimeActivity activity, final Bundle extras,
      final AlertDialog dialog) {
    this.activity = activity;
    this.extras = extras;
    this.dialog = dialog;
  }

  @Override
  public void onMuClick(final View view) {
    activity.logAction("d_pack_del_neg", extras);
    // cancel() also fires any OnCancelListener set on the dialog before dismissing it.
    dialog.cancel();
  }
}
