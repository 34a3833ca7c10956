/*
 * Posts the Android.ScheduleTask event with an empty Json payload on each click. Nothing else
 * happens here, so any effect comes from that event's handlers.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class ScheduleTaskClickListener implements View.OnClickListener {

  final TestActivity activity;

  public ScheduleTaskClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Android.ScheduleTask", new Json());
    }
}
