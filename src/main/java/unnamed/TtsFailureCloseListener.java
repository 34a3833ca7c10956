/*
 * Close button of the TTS failure fragment: it logs "cls" and finishes the whole hosting activity.
 */
package unnamed;

import android.view.View;

final class TtsFailureCloseListener extends MuClickListener {

    final TtsFailureFragment fragment;

    TtsFailureCloseListener(TtsFailureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("cls");
        fragment.getActivity().finish();
    }
}
