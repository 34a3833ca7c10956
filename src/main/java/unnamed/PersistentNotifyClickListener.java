/*
 * Handles taps on the persistent notification row: it logs noti_pn and opens the choice dialog
 * with the row's value view, whose text decides the preselected entry.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class PersistentNotifyClickListener extends MuClickListener {
    final GeneralSettingsFragment fragment;
    final TextView textView;
    PersistentNotifyClickListener(GeneralSettingsFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView =textView;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("noti_pn");
        fragment.showPersistentNotifyDialog(textView);
    }
}
