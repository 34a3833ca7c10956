/*
 * Handles a cancel click on a PlaybackResultLoader dialog by logging "cancel" on its host and then
 * dismissing that host.
 */
package unnamed;

import android.view.View;

final class DismissClickListener extends MuClickListener {

    final PlaybackResultLoader dialogHolder;

    DismissClickListener(PlaybackResultLoader holder) {
        this.dialogHolder = holder;
    }

    @Override
    public void onMuClick(View v) {
        dialogHolder.host.logAction("cancel");
        dialogHolder.host.dismiss();
    }

    ;
}
