/*
 * Opens the app language dialog when the language row is tapped, logging the lng action first.
 */
package unnamed;

import android.view.View;

final class LanguageClickListener extends MuClickListener {
    final GeneralSettingsFragment fragment ;
    LanguageClickListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("lng");
        fragment.showLanguageDialog();
    }
}
