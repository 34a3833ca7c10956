/*
 * Handles a pick from the persistent notification dialog. Positions 1 and 2 store "balance" or
 * "speed" at once and show the picked label. Any other position leads to a threshold dialog on the
 * host instead of a pref write. Each choice is logged and the list dialog is closed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class NotifyPersistentListener implements DialogInterface.OnClickListener {

    final GeneralSettingsFragment host;
    final ArrayAdapter adapter;
    final TextView valueView;

    NotifyPersistentListener(GeneralSettingsFragment host, ArrayAdapter adapter, TextView valueView) {
        this.host = host;
        this.adapter = adapter;
        this.valueView = valueView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter items must be Strings, and the label is used as the shown value for the
        // balance and speed choices.
        String label = (String) adapter.getItem(which);
        String strValue;
        // The mapping depends on list order: 1 means balance, 2 means speed, and 0 or any other
        // index falls to off.
        switch (which) {
            case 1:
                strValue = "balance";
                GeneralSettingsFragment.mu.app.setClientPref("ClientPref.notifyPersistent",
                        "balance");
                valueView.setText(label);
                break;

            case 2:
                strValue = "speed";

                GeneralSettingsFragment.mu.app.setClientPref("ClientPref.notifyPersistent",
                        "speed");
                valueView.setText(label);
                break;

            default:

                // Here strValue only names the log event, since no pref is written in this branch.
                strValue = "off";

                // turning off is confirmed in a separate dialog before the pref is changed
                host.showThresholdDialog(valueView);
                break;
        }
        // For example, which = 2 logs "noti_pn_speed". The off path logs "noti_pn_off" even though
        // the pref is still unchanged at this point.
        host.logAction("noti_pn_" + strValue);
        dialog.dismiss();
    }
}
