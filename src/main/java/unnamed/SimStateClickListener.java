/*
 * Posts Android.SimStateChanged with an empty payload on each click, carrying no SIM details,
 * unlike the inserted, removed and updated listeners.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class SimStateClickListener implements View.OnClickListener {

  final TestActivity activity;

  public SimStateClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json eventPayload = new Json();
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Android.SimStateChanged", eventPayload);
  }
}
