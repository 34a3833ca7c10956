/*
 * Next handler: logs "next" and asks SetupActivity to switch to the fragment registered as
 * "TtsLangFragment", passing false.
 */
package unnamed;

import android.view.View;

final class SamsungNextListener extends MuClickListener {
    final SamsungLangFragment fragment;

    SamsungNextListener(SamsungLangFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onMuClick(View view) {
        fragment.logAction("next");
        fragment.activity.switchToFragment("TtsLangFragment", false);
    }
}
