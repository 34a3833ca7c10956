/*
 * Runnable that shows the SetupActivity's toast when run; any exception, including one from a null
 * toast, is logged as an error instead of being thrown on.
 */
package unnamed;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class ShowDialogRunnable implements Runnable {

    final SetupActivity activity;

    public ShowDialogRunnable(SetupActivity activity) {
        this.activity = activity;
    }

    //Show Toast
    @Override
    public void run() {
        try {
            SetupActivity.getSuchnaToast(activity).show();
        } catch (Exception e) {
            SetupActivity.getMuInstance().log.error("Exception - {}", e);
        }
    }
}
