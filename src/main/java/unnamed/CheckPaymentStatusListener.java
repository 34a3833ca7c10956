/*
 * On click, only writes an info line through the environment returned by
 * RechargeProgressActivity.checkLaunchState. It does not call into the held activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;

public final class CheckPaymentStatusListener extends MuClickListener {

    final RechargeProgressActivity activity;

    public CheckPaymentStatusListener(RechargeProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        MuEnvironment logger = RechargeProgressActivity.checkLaunchState();
        logger.log.info("LISTENER FOR CHECK_PAYMENT_STATUS_BTN");
    }
}
