/*
 * Logs "rec" and reopens recording mode with the code that was just pulled, whereas the edit click
 * on the confirmation screen passes null.
 */
package unnamed;

import android.view.View;

final class PlaybackRecordClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackRecordClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("rec");
        loader.host.showRecordingMode(loader.pullCode);
    }
}
