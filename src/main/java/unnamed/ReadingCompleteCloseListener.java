/*
 * Button handler on the reading-complete step: logs "cls" against the current page, then dismisses
 * RechargeAdvisorDialog.
 */
package unnamed;

import android.view.View;

final class ReadingCompleteCloseListener extends MuClickListener {
    final ReadingCompleteStep step;

    ReadingCompleteCloseListener(ReadingCompleteStep step) {
        this.step = step;
    }

    @Override
    public void onMuClick(View view) {
        step.owner.logAction("cls");
        step.owner.dismiss();
    }
}
