/*
 * Handles a choice in the time period menu. The dialog is dismissed in every case. Items 0 and 1
 * save a live bill preference of 7 or 30 for the SIM, recompute the start time and reload the
 * data; any other item opens a date picker.
 */
package unnamed;

import android.content.DialogInterface;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class TimePeriodChoiceListener implements DialogInterface.OnClickListener {

    final BillActivity activity;

    public TimePeriodChoiceListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (which == 0 || which == 1) {

            BillActivity.checkLaunchState().ui.uiSettings.setLiveBillPref(BillActivity.getSimSerial(activity), which == 0 ? 7 : 30);
            BillActivity.computeBillStartTs(activity);
            activity.loadData();
        } else {

            BillActivity.showDatePicker(activity);
        }
    }
}
