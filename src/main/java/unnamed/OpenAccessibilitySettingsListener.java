/*
 * Opens the system accessibility settings from the TalkBack error screen, then tells the hosting
 * SetupActivity to call showSuchna with 1.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

final class OpenAccessibilitySettingsListener extends MuClickListener {

    final TalkBackErrorFragment fragment;

    OpenAccessibilitySettingsListener(TalkBackErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View v) {
        // Assumes the fragment is hosted by a SetupActivity; any other host throws
        // ClassCastException.
        SetupActivity activity = (SetupActivity) fragment.getActivity();
        fragment.logAction("next");
        Intent openAccessibility = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        activity.startActivity(openAccessibility);
        // Runs right after startActivity, while the settings screen is opening over this one.
        activity.showSuchna(1);
    }
}
