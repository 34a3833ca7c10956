/*
 * Exit tap on the filter tutorial: logs exit and dismisses without marking the tutor complete.
 */
package unnamed;

import android.view.View;

/* package */final class TutDialogExitListener extends MuClickListener {

    final RechargeFilterTutDialog dialog;

    TutDialogExitListener(RechargeFilterTutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("exit");
        dialog.dismiss();
    }
}
