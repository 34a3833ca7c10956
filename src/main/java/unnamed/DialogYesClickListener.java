/*
 * Handles the "yes" button of a confirmation dialog. It logs the choice, turns the persistent
 * notification client pref off and shows the matching label in the given text view. It then closes
 * the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

final class DialogYesClickListener extends MuClickListener {

    final GeneralSettingsFragment host;
    final TextView messageView;
    final AlertDialog dialog;

    DialogYesClickListener(GeneralSettingsFragment host, TextView messageView, AlertDialog dialog) {
        this.host = host;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        // The logged event name comes out as "d_pn_off_yes".
        host.logAction("d_pn_off" + "_yes");

        Resources resources = host.getResources();

        String[] perfOptions = resources.getStringArray(R.array.notification_list);
        // The label at position 0 of notification_list is shown together with the stored "off"
        // value, so the visible text and the pref agree.
        messageView.setText(perfOptions[0]);
        GeneralSettingsFragment.mu.app.setClientPref("ClientPref.notifyPersistent",
                "off");
        dialog.dismiss();
    }
}
