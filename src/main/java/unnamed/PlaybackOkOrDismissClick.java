/*
 * Picks the action of the timeout screen's only button from a flag that is fixed when the listener
 * is built.
 */
package unnamed;

import android.view.View;

final class PlaybackOkOrDismissClick extends MuClickListener {

    final PlaybackResultLoader loader;
    final boolean succeeded;



    PlaybackOkOrDismissClick(PlaybackResultLoader loader, boolean succeeded) {
        this.loader = loader;
        this.succeeded = succeeded;
    }

    @Override
    public void onMuClick(View v) {

        // bindTimeout passes its first-fail flag here: when it is true the tap logs "ok" and shows
        // the host's assure-failure view, and when it is false the tap logs "close" and dismisses.
        if (succeeded) {
            loader.host.logAction("ok");
            loader.host.showAssureFailure();
        } else {
            loader.host.logAction("close");
            loader.host.dismiss();
        }
    }

}
