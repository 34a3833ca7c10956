/*
 * Next button of the TTS success fragment: it logs "next" and asks the hosting SetupActivity to
 * switch to "AccessFragment", passing false.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

final class TtsSuccessNextListener extends MuClickListener {

    final TtsSuccessFragment fragment;

    TtsSuccessNextListener(TtsSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View v) {
        SetupActivity activity = (SetupActivity) fragment.getActivity();
        fragment.logAction("next");
        activity.switchToFragment("AccessFragment", false);
    }
}
