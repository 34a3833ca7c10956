/*
 * Close-button handler for the call-error screen: logs a "close" action with the fragment's
 * context, then dismisses the pull fragment.
 */
package unnamed;

import android.view.View;

final class ErrorCloseListener extends MuClickListener {

    final UssdPullFragment fragment;

    ErrorCloseListener(UssdPullFragment ussdPullFragment) {
        fragment = ussdPullFragment;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("close");
        fragment.dismiss();
    }
}
