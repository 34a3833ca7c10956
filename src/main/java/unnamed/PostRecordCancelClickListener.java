/*
 * Cancel handler for the post-recording request dialog. It logs "cancel", asks the USSD manager to
 * cancel the holder's recording, and closes a still-pending pull in the UI settings. It then
 * dismisses the fragment.
 */
package unnamed;

import android.view.View;

final class PostRecordCancelClickListener extends MuClickListener {

    final PostRecordReqLoader requestHolder;

    PostRecordCancelClickListener(PostRecordReqLoader holder) {
        this.requestHolder = holder;
    }

    @Override
    public void onMuClick(View v) {
        requestHolder.fragment.logAction("cancel");
        // Cancellation is requested before the dismiss, while the fragment is still showing.
        PostRecordReqLoader.LOG.ui.ussdManager.cancelRecording(PostRecordReqLoader.LOG, requestHolder.fragment, requestHolder.recordingId);
        // The pull is marked finished only if it is still pending; save persists that change.
        if (PostRecordReqLoader.LOG.ui.uiSettings.isLastPullPending()) {
            PostRecordReqLoader.LOG.ui.uiSettings.setPullFinished().save();
        }
        requestHolder.fragment.dismiss();
    }

    ;
}
