/*
 * Click listener that runs onMuClick and logs any Exception it throws through the shared listener
 * logger rather than letting it escape.
 */
package unnamed;

import android.view.View;

public abstract class MuClickListener implements View.OnClickListener {

  public abstract void onMuClick(View view);

  @Override
  public void onClick(View view) {
    try {
      onMuClick(view);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuClick");
    }
  }

}
