/*
 * Logs "close" and dismisses the host; bindNoNavSupport wires it to the close button next to the
 * record button.
 */
package unnamed;

import android.view.View;

final class PlaybackCloseClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackCloseClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("close");
        loader.host.dismiss();
    }
}
