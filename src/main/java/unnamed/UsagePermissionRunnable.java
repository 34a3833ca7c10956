/*
 * Runnable that opens UsagePermissionOverlayActivity from the owner fragment's activity when run,
 * with no permission check of its own.
 */
package unnamed;

import in.zalridor.bi.ui.screen.tracker.UsagePermissionOverlayActivity;

final class UsagePermissionRunnable implements Runnable {

    final JioSimFragment owner;
    UsagePermissionRunnable(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JioSimFragment.mu.ui.navigator.invokeActivity(owner.activity, UsagePermissionOverlayActivity.class);
    }
}
