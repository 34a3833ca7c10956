/*
 * On click, logs the "finished" action on the usage permission overlay activity and then finishes
 * it, so the log call happens before finishing.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.UsagePermissionOverlayActivity;

public final class OverlayDismissClick extends MuClickListener {
  final UsagePermissionOverlayActivity activity;
  
  public OverlayDismissClick(UsagePermissionOverlayActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onMuClick(View v) {
    activity.logAction("finished");
    activity.finish();
  }
}
