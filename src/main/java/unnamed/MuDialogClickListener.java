/*
 * Dialog button listener that forwards to onMuClick and logs any Exception it throws, tagged
 * onDialogInterfaceClick, instead of letting it escape the dialog callback.
 */
package unnamed;

import android.content.DialogInterface;

public abstract class MuDialogClickListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      onMuClick(dialog, which);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onDialogInterfaceClick");
    }
  }

  public abstract void onMuClick(DialogInterface dialog, int which);

}
