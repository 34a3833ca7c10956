/*
 * Adapts TabLayout tab callbacks to three abstract hooks and runs each hook inside a try block.
 * Any Exception a hook throws is logged through logUiException under that hook's name instead of
 * reaching TabLayout. Subclasses implement the hooks rather than the interface methods.
 */
package unnamed;

import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;

public abstract class MuTabSelectedListener implements TabLayout.OnTabSelectedListener {

  @Override
  public void onTabSelected(Tab tab) {
    try {
      onMuTabSelected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabSelected");
    }
  }

  @Override
  public void onTabUnselected(Tab tab) {
    try {
      onMuTabUnselected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabUnselected");
    }
  }

  @Override
  public void onTabReselected(Tab tab) {
    try {
      onMuTabReselected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabReselected");
    }
  }

  public abstract void onMuTabSelected(Tab tab);

  public abstract void onMuTabUnselected(Tab tab);

  public abstract void onMuTabReselected(Tab tab);
}
