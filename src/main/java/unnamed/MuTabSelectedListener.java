/*
 * Adapts tab selection, unselection and reselection callbacks to abstract onMu methods. Each call
 * is wrapped in its own try block, so an Exception is logged under that method's name and the tab
 * callback returns normally.
 */
package unnamed;

public abstract class MuTabSelectedListener implements TabSelectionListener {

  @Override
  public void onTabSelected(PagerTab tab) {
    try {
      onMuTabSelected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabSelected");
    }
  }

  @Override
  public void onTabUnselected(PagerTab tab) {
    try {
      onMuTabUnselected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabUnselected");
    }
  }

  @Override
  public void onTabReselected(PagerTab tab) {
    try {
      onMuTabReselected(tab);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuTabReselected");
    }
  }

  public abstract void onMuTabSelected(PagerTab tab);

  public abstract void onMuTabUnselected(PagerTab tab);

  public abstract void onMuTabReselected(PagerTab tab);
}
