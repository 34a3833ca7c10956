package unnamed;

import android.view.View;

/**
 * Logs "live_bill" and opens the bill view.
 */
final class SimLiveBillClick extends MuClickListener {

SimDetailFragment fragment;

    SimLiveBillClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("live_bill");
        fragment.openBill();
    }
}
