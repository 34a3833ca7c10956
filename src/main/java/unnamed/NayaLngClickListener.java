/*
 * Handles a tap on a row: logs "naya_lng" and then asks the host fragment to show the naya
 * language dialog.
 */
package unnamed;

import android.view.View;

final class NayaLngClickListener extends MuClickListener {

    final GeneralSettingsFragment host;

    NayaLngClickListener(GeneralSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onMuClick(View v) {
        host.logAction("naya_lng");

        host.showNayaLanguageDialog();
    }

}
