/*
 * Click handler with the same two-way behaviour as ConfirmCloseClickListener. When confirmed is
 * true it logs "ok" on the holder's host and calls showAssureFailure; otherwise it logs "close"
 * and dismisses the host.
 */
package unnamed;

import android.view.View;

final class ConfirmCloseClickListener2 extends MuClickListener {

    final PlaybackResultLoader dialogHolder;
    /**
     * Set once in the constructor and chooses the branch on every click.
     */
    final boolean confirmed;

    ConfirmCloseClickListener2(PlaybackResultLoader holder, boolean confirmed) {
        this.dialogHolder = holder;
        this.confirmed = confirmed;
    }

    @Override
    public void onMuClick(View v) {
        if (confirmed) {
            dialogHolder.host.logAction("ok");
            dialogHolder.host.showAssureFailure();
        } else {
            dialogHolder.host.logAction("close");
            dialogHolder.host.dismiss();
        }
    }

    ;
}
