/*
 * Intercepts the back key on the filter tutorial so that closing is logged as "sys_bck" before the
 * dialog dismisses.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/* package */final class TutDialogKeyListener implements DialogInterface.OnKeyListener {

    final RechargeFilterTutDialog dialog;

    TutDialogKeyListener(RechargeFilterTutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts once, on the key's release and only if it was not canceled; returning true consumes
        // it, while other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            this.dialog.logAction("sys_bck");
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
