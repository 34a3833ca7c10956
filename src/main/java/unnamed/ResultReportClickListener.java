/*
 * Report-bug handler for the user-charged recording result. It shows the report toast, logs
 * "report" on the loader's fragment, then dismisses the fragment.
 */
package unnamed;

import android.view.View;

final class ResultReportClickListener extends MuClickListener {

    final RecordingResultLoader resultLoader;

    ResultReportClickListener(RecordingResultLoader holder) {
        this.resultLoader = holder;
    }

    @Override
    public void onMuClick(View v) {
        RecordingResultLoader.LOG.screen.showToast(R.string.ussd_report_bug_toast);
        resultLoader.fragment.logAction("report");
        resultLoader.fragment.dismiss();
    }

    ;
}
