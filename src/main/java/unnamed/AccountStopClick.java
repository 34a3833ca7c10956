/*
 * Click handler that logs the "acc_stp" action on the owning fragment, then opens the fragment's
 * accessibility setup.
 */
package unnamed;

import android.view.View;

final class AccountStopClick extends MuClickListener {

SimDetailFragment fragment;

    AccountStopClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("acc_stp");
        fragment.openAccessibilitySetup();
    }
}
