/*
 * Key listener for the share dialog. It treats a completed, uncanceled back-key release as a
 * close: it logs sys_bck with the dialog's invocation source, dismisses the dialog and consumes
 * the key, and lets every other key pass.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ShareDialogKeyListener implements DialogInterface.OnKeyListener {

  final ShareUsDialog shareDialog;

  ShareDialogKeyListener(ShareUsDialog shareDialog) {
    this.shareDialog = shareDialog;
  }

  @Override
  public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
    if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP
        && !keyEvent.isCanceled()) {
      shareDialog.logAction("sys_bck");
      shareDialog.dismiss();
      return true;
    } else {
      return false;
    }
  }
}
