/*
 * Handles the back key for the pull dialog by logging a back action, then dismissing the fragment
 * or, while a pull is still pending, only hiding the dialog so a later result can show it again.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener2 implements DialogInterface.OnKeyListener {

    final UssdPullFragment fragment;

    BackKeyListener2(UssdPullFragment usdPullFragment) {
        fragment = usdPullFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

        // Only a completed, uncancelled key release counts; the key down and canceled presses fall
        // through and return false.
        if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {

            UssdPullFragment.logger.log.trace("Back pressed");
            fragment.logAction("sys_bck");

            if(!UssdPullFragment.logger.ui.uiSettings.isLastPullPending()) {
                UssdPullFragment.logger.log.trace("Pull not pending, dismissing dialog...");
                fragment.dismiss();
            }
            else {
                UssdPullFragment.logger.log.trace("Pull pending, hiding dialog...");
                fragment.getDialog().hide();
            }

            return true;
        }

        return false;
    }
}
