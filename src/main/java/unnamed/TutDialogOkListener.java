/*
 * OK tap on the filter tutorial: logs ok, marks the rch_filter tutor complete at once whatever the
 * shown count, then dismisses.
 */
package unnamed;

import android.view.View;

/* package */final class TutDialogOkListener extends MuClickListener {

    final RechargeFilterTutDialog dialog;

    TutDialogOkListener(RechargeFilterTutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("ok");
        RechargeFilterTutDialog.log.ui.uiSettings.setTutorComplete("rch_filter");
        dialog.dismiss();
    }
}
