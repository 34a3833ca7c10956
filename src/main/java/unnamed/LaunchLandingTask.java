/*
 * When performed, opens LandingActivity from the re-login activity through the environment's
 * navigator, then finishes the re-login activity so it is removed from the back stack.
 */
package unnamed;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.register.ReLoginActivity;

public final class LaunchLandingTask implements Task2 {

    final ReLoginActivity activity;

    public LaunchLandingTask(ReLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void performTask(MuEnvironment logger) {
        logger.ui.navigator.invokeActivity(activity, LandingActivity.class);
        activity.finish();
    }
}
