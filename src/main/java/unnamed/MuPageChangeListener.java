/*
 * Adapts the three ViewPager page callbacks to abstract onMu methods with the same arguments. Each
 * call runs in its own try block, so an Exception from one is logged under that method's name and
 * does not stop the pager from delivering the others.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public abstract class MuPageChangeListener implements ViewPager.OnPageChangeListener {

  public abstract void onMuPageScrolled(int position, float positionOffset,
      int positionOffsetPixels);

  public abstract void onMuPageSelected(int position);

  public abstract void onMuPageScrollStateChanged(int state);

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    try {
      onMuPageScrolled(position, positionOffset, positionOffsetPixels);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuPageScrolled");
    }
  }

  @Override
  public void onPageSelected(int position) {
    try {
      onMuPageSelected(position);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuPageSelected");
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    try {
      onMuPageScrollStateChanged(state);
    } catch (Exception e) {
      ListenersHolder.listenersLog.screen.logUiException(e, "onMuPageScrollStateChanged");
    }
  }
}
