/*
 * Scroller whose scrolls all last 500 times durationFactor, whatever duration the caller passes;
 * the pager's scroll handler changes the factor around automatic scrolls.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import in.zalridor.bi.ui.base.MuScrollableViewPager;

public final class MuScroller extends Scroller {

  final MuScrollableViewPager pager;
  private double durationFactor = 1;
  private int duration = 500;

  public MuScroller(MuScrollableViewPager pager, Context context, Interpolator interpolator) {
    super(context, interpolator);
    this.pager = pager;
  }

  public void setDurationFactor(double durationFactor) {
    this.durationFactor = durationFactor;
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {

    // With factor 1.5 the scroll lasts 750; the cast drops any fraction, so 0.333 gives 166.
    int newDuration = (int) (this.duration * this.durationFactor);
    super.startScroll(startX, startY, dx, dy, newDuration);
  }

} // End of class
