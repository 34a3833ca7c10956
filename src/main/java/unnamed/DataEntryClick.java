package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;
import in.zalridor.bi.ui.screen.tracker.DataActivity;

/**
 * A day row of the data screen: opens the per-app usage of that day, when the phone reports
 * usage per app.
 */
public final class DataEntryClick extends MuClickListener {

    final DataActivity activity;
    final String ds;
    final String simSerial;

    public DataEntryClick(DataActivity activity, String ds, String simSerial) {
        this.activity = activity;
        this.ds = ds;
        this.simSerial = simSerial;
    }

    @Override
    public void onMuClick(View view) {
        Bundle params = new Bundle(1);
        params.putString("ds", ds);
        activity.logAction("day_entry", params);

        if (!DataActivity.isAppLevelAvailable(activity))
            return;

        Bundle bundle = new Bundle(2);
        bundle.putString(AppDataDetailActivity.SIM_SERIAL, simSerial);
        bundle.putString(AppDataDetailActivity.TIME_PERIOD_MODE, ds);
        DataActivity.checkLaunchState().ui.navigator.invokeActivity(activity, AppDataDetailActivity.class, bundle);
    }
}
