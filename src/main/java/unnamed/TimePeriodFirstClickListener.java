/*
 * Click handler for the first time-period control on the bill screen: it logs "time_period" and
 * opens the period menu.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class TimePeriodFirstClickListener extends MuClickListener {

    final BillActivity activity;

    public TimePeriodFirstClickListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("time_period");
        BillActivity.showPeriodMenu(activity);
    }
}
