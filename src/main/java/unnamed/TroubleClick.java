/*
 * Click handler that logs "gt_tt" and then calls the owning fragment's openTalktime.
 */
package unnamed;

import android.view.View;

final class TroubleClick extends MuClickListener {

SimDetailFragment fragment;

    TroubleClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("gt_tt");
        fragment.openTalktime();
    }
}
