package unnamed;

import android.view.View;

/**
 * Close button of the bill date page: it logs first, then dismisses without saving.
 */
final class BillDateCloseListener extends MuClickListener {
    final BillDateStep step;

    BillDateCloseListener(BillDateStep step) {
        this.step = step;
    }

    @Override
    public void onMuClick(View view) {
        // Logged before dismiss so "page" still names this step.
        step.host.logAction("cls");
        step.host.dismiss();
    }
}
