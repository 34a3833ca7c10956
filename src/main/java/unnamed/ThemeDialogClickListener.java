/*
 * Saves the notification theme picked in the theme dialog. The chosen index becomes a stored
 * preference value, the row shows the chosen label, the choice is logged and the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ThemeDialogClickListener implements DialogInterface.OnClickListener {
    final GeneralSettingsFragment fragment;
    final ArrayAdapter<String> adapter;
    final TextView textView;
    ThemeDialogClickListener(GeneralSettingsFragment fragment, ArrayAdapter<String> arrayAdapter, TextView optionView) {
        this.fragment = fragment;
        this.adapter = arrayAdapter;
        this.textView = optionView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The label comes from the adapter, which wraps the same theme array the dialog lists, so
        // index and label line up.
        String action = adapter.getItem(which);
        String theme, logAction;
        // For example, index 2 gives theme light, logged as noti_theme_white, while index 0 or any
        // other gives default; this mirrors the mapping in buildSettingRow.
        switch (which) {
            case 1:
                theme = "dark";
                logAction = "black";
                break;
            case 2:
                theme = "light";
                logAction = "white";
                break;
            default:
                theme = "default";
                logAction = "default";
                break;
        }
        fragment.mu.app.setClientPref("ClientPref.notificationTheme", theme);
        textView.setText(action);

        fragment.logAction("noti_theme_"+ logAction);
        dialog.dismiss();
    }
}
