/*
 * On click, logs a marker line through the environment returned by
 * RechargeProgressActivity.checkLaunchState. It then starts the USSD pull on the held activity for
 * the MAIN account type, with an empty list and false as the last two arguments.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;

import java.util.ArrayList;

public final class CheckDataBalanceListener extends MuClickListener {

    final RechargeProgressActivity activity;

    public CheckDataBalanceListener(RechargeProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {

        MuEnvironment logger = RechargeProgressActivity.checkLaunchState();
        logger.log.info("LISTENER FOR CHECK_DATA_BALANCE_BTN");
        RechargeProgressActivity.initUssdPullFor(activity
                , AccountType.MAIN
                , new ArrayList()
                , false);
    }
}
