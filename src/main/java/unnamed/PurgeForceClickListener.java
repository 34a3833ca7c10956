/*
 * Posts the Purge.Force.EventId event with a fresh, empty payload on each click, leaving what gets
 * purged to whatever handles that event.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;
import in.zalridor.mu.ds.Json;

public final class PurgeForceClickListener implements View.OnClickListener {

  final TestActivity activity;

  public PurgeForceClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Json eventPayload = new Json();
    TestActivity.checkLaunchState().eventBus.post(TestActivity.checkLaunchState(), "Purge.Force.EventId",eventPayload);
    }
}
