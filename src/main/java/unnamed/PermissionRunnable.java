/*
 * When run, starts the usage-permission overlay activity from the fragment's activity, so the
 * launch can be posted or scheduled as a Runnable.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.UsagePermissionOverlayActivity;

final class PermissionRunnable implements Runnable {

    final SimDetailFragment fragment;

    PermissionRunnable(SimDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SimDetailFragment.muInstance.ui.navigator.invokeActivity(this.fragment.activity, UsagePermissionOverlayActivity.class);
    }
}
