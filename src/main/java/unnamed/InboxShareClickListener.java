/*
 * On click, logs a share action and passes the stored message to the screen helper's
 * shareNayaMessage, together with the inbox activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.naya.InboxWebActivity;

public final class InboxShareClickListener extends MuClickListener {

    final InboxWebActivity activity;
    final String message;

    public InboxShareClickListener(InboxWebActivity act, String mesg) {
        this.activity = act;
        this.message = mesg;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("inb_share_msg");
        InboxWebActivity.checkLaunchState().screen.shareNayaMessage(activity, message);
    }
}
