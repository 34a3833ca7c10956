package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Routes the back key to the fragment's dismiss so the target fragment is notified.
 */
final class StepDialogKeyListener implements DialogInterface.OnKeyListener {
    final StepDialogFragment host;

    StepDialogKeyListener(StepDialogFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on key release of an uncanceled back press, so one press dismisses once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            host.mu4.log.trace("Back pressed");
            host.dismiss();
            // Returns true to consume the key; otherwise the dialog's default back handling would
            // also run. Other keys pass through.
            return true;
        }
        return false;
    }
}
