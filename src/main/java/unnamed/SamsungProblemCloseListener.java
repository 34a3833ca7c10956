/*
 * Close button of the dialog fragment: it logs "cls" and dismisses only that fragment.
 */
package unnamed;

import android.view.View;

final class SamsungProblemCloseListener extends MuClickListener {

    final SamsungProblemFragment fragment;

    SamsungProblemCloseListener(SamsungProblemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("cls");
        fragment.dismiss();
    }
}
