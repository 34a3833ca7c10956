/*
 * Handles a pick from a language list dialog. It takes the AppLocale at the tapped position, logs
 * its code, stores that code as the "language" init state and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

final class LanguageSelectListener implements DialogInterface.OnClickListener {

    final GeneralSettingsFragment host;
    final ArrayAdapter langAdapter;

    LanguageSelectListener(GeneralSettingsFragment host, ArrayAdapter langAdapter) {
        this.host = host;
        this.langAdapter = langAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's adapter position, and every adapter item must be an AppLocale
        // or this cast throws.
        AppLocale loc = (AppLocale) langAdapter.getItem(which);
        String langCode = loc.code;

        // The Bundle is sized for its single "lng_code" entry.
        Bundle param = new Bundle(1);
        param.putString("lng_code", langCode);
        host.logAction("lng_sel", param);

        GeneralSettingsFragment.mu.app.setInitState("language", langCode);
        dialog.dismiss();
    }
}
