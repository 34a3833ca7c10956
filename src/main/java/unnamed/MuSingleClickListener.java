/*
 * Click listener that passes a click to onMuSingleClick only if at least 1000 has passed on the
 * shared clock since the last accepted click; faster repeats are dropped.
 */
package unnamed;

import android.view.View;

public abstract class MuSingleClickListener implements View.OnClickListener {

  private long lastClickTime;

  @Override
  public void onClick(View view) {

    try {

      long timeElapsed = lastClickTime;
      long timeNow = ListenersHolder.listenersLog.date.getTime();

      if ((timeNow - timeElapsed) < 1000) {
        return;
      }

      // Stored before the handler runs, so a handler that throws still starts a new window; clicks
      // at 5000 and 5600 pass only the first.
      lastClickTime = timeNow;
      onMuSingleClick(view);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuSingleClick");
    }
  }

  public abstract void onMuSingleClick(View view);

}
