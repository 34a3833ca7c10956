/*
 * Handles a cancel tap on the result screen by logging "close" and dismissing the host;
 * bindNotSubscribed wires it to the close button.
 */
package unnamed;

import android.view.View;

final class PlaybackCancelClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackCancelClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("close");
        loader.host.dismiss();
    }
}
