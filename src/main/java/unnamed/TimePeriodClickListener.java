/*
 * Switches the detail screen to the time period picked in a dialog and reloads its data.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;

public final class TimePeriodClickListener implements DialogInterface.OnClickListener {

    final AppDataDetailActivity activity;

    public TimePeriodClickListener (AppDataDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        String tpMode = AppDataDetailActivity.getModeForIndex(activity, which);

        // Picking the current mode again returns early, with no log and no reload.
        if (AppDataDetailActivity.getLogger().string.equals(AppDataDetailActivity.getTimePeriodMode(activity), tpMode))
            return;

        AppDataDetailActivity.setTimePeriodMode(activity, tpMode);
        Bundle extras = new Bundle(1);
        // The logged value is read back from the activity after it is stored.
        extras.putString("time_period", AppDataDetailActivity.getTimePeriodMode(activity));
        activity.logAction("d_sel_tp", extras);
        activity.loadData();
    }
}
