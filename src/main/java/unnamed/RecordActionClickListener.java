/*
 * Handles the record action on a PlaybackResultLoader dialog. It logs "rec" on the host and
 * switches the host into recording mode for the holder's pullCode.
 */
package unnamed;

import android.view.View;

final class RecordActionClickListener extends MuClickListener {

    final PlaybackResultLoader dialogHolder;

    RecordActionClickListener(PlaybackResultLoader holder) {
        this.dialogHolder = holder;
    }


    @Override
    public void onMuClick(View v) {
        dialogHolder.host.logAction("rec");
        dialogHolder.host.showRecordingMode(dialogHolder.pullCode);
    }

    ;
}
