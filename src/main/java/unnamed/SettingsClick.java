/*
 * Click handler bound to the landing activity it was built with. It logs "act_set" and opens
 * SettingsActivity through the navigator reached via LandingActivity.checkLaunchState().
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.settings.SettingsActivity;

public final class SettingsClick extends MuClickListener {

    final LandingActivity activity;

    public SettingsClick(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("act_set");
        LandingActivity.checkLaunchState().ui.navigator.invokeActivity(activity,
                                                                       SettingsActivity.class);
    }
}
