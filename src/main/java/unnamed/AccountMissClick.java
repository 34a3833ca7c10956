/*
 * Click handler that logs the "acc_miss" action on the owning fragment, then opens the fragment's
 * accessibility setup.
 */
package unnamed;

import android.view.View;

final class AccountMissClick extends MuClickListener {

SimDetailFragment fragment;

    AccountMissClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("acc_miss");
        fragment.openAccessibilitySetup();
    }
}
