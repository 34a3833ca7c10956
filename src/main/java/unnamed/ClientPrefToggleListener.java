/*
 * Handles taps on a locally stored on/off notification row. It flips the row's state, saves the
 * new boolean under the given client preference key and logs the change. The option view's tag
 * holds the current state, 0 for on and 1 for off, as written by
 * GeneralSettingsFragment.updateRowState.
 */
package unnamed;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.TextView;

final class ClientPrefToggleListener extends MuClickListener {
    final GeneralSettingsFragment fragment;
    final String prefKey;
    final String actionId;
    final TextView optionView;

    ClientPrefToggleListener(GeneralSettingsFragment fragment, TextView optionView, String prefKey, String actionId) {
        this.fragment = fragment;
        this.optionView = optionView  ;
        this.prefKey = prefKey;
        this.actionId = actionId;
    }

    @TargetApi(23)
    @Override
    public void onMuClick(View view) {

        // Tag 0 means the row is on now, so this tap turns it off; for example, actionId noti_call
        // then logs noti_call_swt_off.
        boolean isToggleOn = ((Integer) optionView.getTag()) == 0;

        if (isToggleOn) {
            fragment.updateRowState(view, false);
            optionView.setTag(1);
            fragment.mu.app.setClientPref(prefKey, false);
            fragment.logAction(actionId.concat("_swt_off"));
        } else {
            fragment.updateRowState(view, true);
            optionView.setTag(0);
            fragment.mu.app.setClientPref(prefKey, true);
            fragment.logAction(actionId.concat("_swt_on"));
        }
    }
}
