package unnamed;

import android.view.View;

/**
 * Adds a step view after the old one has slid out, then runs the attach hook.
 */
final class ShowViewRunnable implements Runnable {
    final StepDialogFragment host;
    final View view;

    ShowViewRunnable(StepDialogFragment host, View newView) {
        this.host = host;
        this.view = newView;
    }

    @Override
    public void run() {
        host.container.addView(view);
        host.onStepAttached(view);
    }
}
