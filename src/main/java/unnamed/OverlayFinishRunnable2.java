/*
 * When run, finishes the overlay activity unless it is already finishing, so a run after another
 * finish does nothing.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.UsagePermissionOverlayActivity;

public final class OverlayFinishRunnable2 implements Runnable {
   
  final UsagePermissionOverlayActivity activity;
  public OverlayFinishRunnable2(UsagePermissionOverlayActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }
}
