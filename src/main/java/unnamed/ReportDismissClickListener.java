/*
 * Handles a report click for a PlaybackResultLoader: shows the report toast, logs the "report"
 * action on the holder's host, then dismisses that host.
 */
package unnamed;

import android.view.View;

final class ReportDismissClickListener extends MuClickListener {

    final PlaybackResultLoader dialogHolder;

    ReportDismissClickListener(PlaybackResultLoader holder) {
        this.dialogHolder = holder;
    }

    @Override
    public void onMuClick(View v) {
        PlaybackResultLoader.log.screen.showToast(R.string.ussd_report_bug_toast);
        dialogHolder.host.logAction("report");
        dialogHolder.host.dismiss();
    }

    ;
}
