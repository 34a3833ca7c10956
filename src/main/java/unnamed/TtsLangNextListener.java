/*
 * Next button of the TTS language fragment: it logs "next" and hands control to the hosting
 * SetupActivity's respondForTtsLangFrag.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

final class TtsLangNextListener extends MuClickListener {

    final TtsLangFragment fragment;

    TtsLangNextListener(TtsLangFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("next");
        SetupActivity activity = (SetupActivity) fragment.getActivity();
        activity.respondForTtsLangFrag();
    }
}
