/*
 * Handles a tap on a row: logs "noti_theme" and opens the host's theme dialog, handing it the
 * theme label view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class NotiThemeClickListener extends MuClickListener {

    final GeneralSettingsFragment host;
    final TextView themeLabel;

    NotiThemeClickListener(GeneralSettingsFragment host, TextView themeLabel) {
        this.host = host;
        this.themeLabel = themeLabel;
    }

    @Override
    public void onMuClick(View v) {
        host.logAction("noti_theme");

        host.showThemeDialog(themeLabel);
    }
}
