package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.DataActivity;

/**
 * The info action of the data screen's toolbar: explains how data usage is read.
 */
public final class InfoMenuClick extends MuClickListener {

    final DataActivity activity;

    public InfoMenuClick(DataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("aoi_info");
        DataActivity.openPermissionDialog(activity);
    }
}
