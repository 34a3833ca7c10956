/*
 * Long-click listener that forwards to onMuLongClick and logs any Exception it throws.
 */
package unnamed;

import android.view.View;

public abstract class MuLongClickListener implements View.OnLongClickListener {

  public abstract void onMuLongClick(View view);

  @Override
  public boolean onLongClick(View view) {
    try {
      onMuLongClick(view);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuLongClick");
    }
    // Reports the long click as consumed even when the handler threw.
    return true;
  }
}
