/*
 * Close-button handler for the assure-failure screen: logs a "close" action tagged with the
 * fragment's context, then dismisses the fragment.
 */
package unnamed;

import android.view.View;

final class CloseButtonListener extends MuClickListener {

    final UssdPullFragment fragment;

    CloseButtonListener(UssdPullFragment ussdPullFragment) {
        fragment = ussdPullFragment;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("close");
        fragment.dismiss();
    }
}
