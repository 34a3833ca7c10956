/*
 * Logs "close" and dismisses the host; bindDialingFailed uses it for the single visible button.
 */
package unnamed;

import android.view.View;

final class PlaybackDismissClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackDismissClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("close");
        loader.host.dismiss();
    }
}
