/*
 * Click handler for the second time-period control: it logs the same "time_period" action, but
 * opens the day-input dialog instead of the period menu.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class TimePeriodSecondClickListener extends MuClickListener {

    final BillActivity activity;

    public TimePeriodSecondClickListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("time_period");
        BillActivity.showDayInputDialog(activity);
    }
}
