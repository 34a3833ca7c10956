/*
 * Logs "ok" and dismisses the host; bindSuccess wires it to the ok button shown under a successful
 * balance.
 */
package unnamed;

import android.view.View;

final class PlaybackDoneClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackDoneClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("ok");
        loader.host.dismiss();
    }
}
