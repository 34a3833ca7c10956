/*
 * Handles the edit label on the recording confirmation screen by logging "edit" and reopening
 * recording mode with a null starting code.
 */
package unnamed;

import android.view.View;

final class ConfirmRecordingEditClick extends MuClickListener {

    final ConfirmRecordingLoader loader;

    ConfirmRecordingEditClick(ConfirmRecordingLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("edit");
        loader.host.showRecordingMode(null);
    }
}
