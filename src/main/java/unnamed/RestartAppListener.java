/*
 * On click, asks the navigator of the environment returned by
 * RechargeProgressActivity.checkLaunchState to restart the app UI from the held progress activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;

public final class RestartAppListener extends MuClickListener {

    final RechargeProgressActivity activity;

    public RestartAppListener(RechargeProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        MuEnvironment logger = RechargeProgressActivity.checkLaunchState();
        logger.ui.navigator.restartAppUi(activity);
    }
}
