/*
 * Handles taps on a server-backed alert row: it logs the change, flips the row's look and sends
 * the new on/off state for its key through the alert manager. The request id is not kept, so
 * onMuResponse has no branch of its own for the reply.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class NotificationToggleListener extends MuClickListener {
    final GeneralSettingsFragment fragment;
    final TextView optionView;
    final String actionId;
    final String prefKey;
    /**
     * The arguments take actionId before prefKey, the reverse of ClientPrefToggleListener.
     */
    NotificationToggleListener(GeneralSettingsFragment fragment, TextView optionView, String actionId, String prefKey) {
        this.fragment = fragment;
        this.optionView = optionView;
        this.actionId = actionId;
        this.prefKey = prefKey;
    }

    @Override
    public void onMuClick(View view) {

        boolean isToggleOn = ((Integer) optionView.getTag()) == 1;
        if (isToggleOn) {
            fragment.logAction("swt_on_" + actionId);
            fragment.updateRowState(view, true);
            fragment.mu.ui.alertManager.setUserPref(fragment.mu, fragment, prefKey, true);

        } else {
            fragment.logAction("swt_off_" + actionId );
            fragment.updateRowState(view, false);
            fragment.mu.ui.alertManager.setUserPref(fragment.mu, fragment, prefKey, false);
        }
    }
}
