/*
 * Single-click handler for the landing screen's share menu: logs act_share_menu, then shows a
 * ShareUsDialog created with "lnd" through the activity's fragment manager, tagged with a string
 * resource.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

public final class ShareMenuClick extends MuSingleClickListener {

    final LandingActivity activity;

    public ShareMenuClick(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuSingleClick(View v) {
        activity.logAction("act_share_menu");
        ShareUsDialog dialog = ShareUsDialog.newInstance("lnd");
        dialog.show(activity.getSupportFragmentManager(),
                    activity.getString(R.string.share_us_dialog));
    }
}
