/*
 * Click handler that logs "del_pk" and asks the tracker activity to show the delete confirmation
 * for a pack.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class DeletePackClick extends MuClickListener {

  final TalktimeActivity activity;
  final Bundle extras;
  final String simSerial;


  public DeletePackClick(final TalktimeActivity activity, final Bundle extras,
      final String simSerial) {
    this.activity = activity;
    this.extras = extras;
    this.simSerial = simSerial;
  }

  @Override
  public final void onMuClick(final View view) {
    activity.logAction("del_pk", extras);
    // The first serial is fixed at construction; the second is read from the activity at click
    // time.
    activity.showDeleteConfirmDialog(simSerial, TalktimeActivity.getSimSerial(activity));
  }
}
