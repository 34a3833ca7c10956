/*
 * Posts the Android.DayChange event with an empty payload on each click, so handlers run with no
 * field to read.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class DayChangeClickListener implements View.OnClickListener {

  final TestActivity activity;

  public DayChangeClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Android.DayChange", new Json());
    }
}
