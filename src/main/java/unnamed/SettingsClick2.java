/*
 * Click handler that logs "act_set" and opens SettingsActivity through the navigator, passing the
 * activity's current SIM serial under the "simSerial" key.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.settings.SettingsActivity;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class SettingsClick2 extends MuClickListener {

  final TalktimeActivity activity;


  public SettingsClick2(final TalktimeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMuClick(final View view) {
    activity.logAction("act_set");
    final Bundle bundle = new Bundle(1);
    // The serial is read at click time, not when the listener is built.
    bundle.putString("simSerial", TalktimeActivity.getSimSerial(activity));
    TalktimeActivity.checkLaunchState().ui.navigator.invokeActivity(activity, SettingsActivity.class, bundle);
  }
}
