package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

/**
 * "Follow the steps" on the Samsung problem dialog: closes the dialog and moves the setup on to
 * the TTS language steps, as the next button of the Samsung page does.
 */
final class SamsungSolutionClickListener extends MuClickListener {

    final SamsungProblemFragment fragment;
    final SetupActivity activity;

    SamsungSolutionClickListener(SamsungProblemFragment fragment, SetupActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("flw_stp");
        fragment.dismiss();
        activity.switchToFragment("TtsLangFragment", false);
    }
}
