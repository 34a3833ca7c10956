/*
 * Tap on the tutorial's filter icon: logs filter_icon and dismisses, leaving the tutor's
 * completion state unchanged.
 */
package unnamed;

import android.view.View;

/* package */final class TutDialogFilterIconListener extends MuClickListener {

    final RechargeFilterTutDialog dialog;

    TutDialogFilterIconListener(RechargeFilterTutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("filter_icon");
        dialog.dismiss();
    }
}
