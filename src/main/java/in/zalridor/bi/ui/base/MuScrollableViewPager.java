package in.zalridor.bi.ui.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.MuScroller;
import unnamed.PagerScrollHandler;

/**
 * ViewPager that moves to the next page every interval milliseconds once startAutoScroll is
 * called, wrapping from the last page to the first. Page changes run through a MuScroller, whose
 * duration factor is autoScrollFactor for automatic moves and defaultScrollFactor otherwise.
 */
public class MuScrollableViewPager extends ViewPager {

  private long interval = 1500;
  private double autoScrollFactor = 1.0;
  private double defaultScrollFactor = 1.0;
  private MuScroller scroller;
  private PagerScrollHandler handler;

  public MuScrollableViewPager(Context context) {
    super(context);
    init();
  }

  public MuScrollableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    handler = new PagerScrollHandler(this);
    Interpolator interpolator = null;
    try {
      Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
      interpolatorField.setAccessible(true);
      interpolator = (Interpolator) interpolatorField.get(null);
    } catch (Exception e) {
      // The platform default interpolator is used instead.
    }
    scroller = new MuScroller(this, getContext(), interpolator);
    // ViewPager keeps its Scroller in a private field; replacing it lets MuScroller set the
    // duration of every page change.
    try {
      Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      scrollerField.set(this, scroller);
    } catch (Exception e) {
      // Page changes keep ViewPager's own durations.
    }
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public void startAutoScroll() {
    scheduleScroll(this, interval + scroller.getDuration());
  }

  public void stopAutoScroll() {
    handler.removeMessages(0);
  }

  /**
   * Moves one page on, or back to the first page after the last one.
   */
  public void scrollOnce() {
    PagerAdapter adapter = getAdapter();
    if (adapter == null || adapter.getCount() <= 1)
      return;
    int next = getCurrentItem() + 1;
    if (next >= adapter.getCount()) {
      setCurrentItem(0, true);
    } else {
      setCurrentItem(next, true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    stopAutoScroll();
    super.onDetachedFromWindow();
  }

  public static MuScroller getScroller(MuScrollableViewPager pager) {
    return pager.scroller;
  }

  public static double getAutoScrollFactor(MuScrollableViewPager pager) {
    return pager.autoScrollFactor;
  }

  public static double getDefaultScrollFactor(MuScrollableViewPager pager) {
    return pager.defaultScrollFactor;
  }

  public static long getScrollInterval(MuScrollableViewPager pager) {
    return pager.interval;
  }

  public static void scheduleScroll(MuScrollableViewPager pager, long delayMillis) {
    pager.handler.removeMessages(0);
    pager.handler.sendEmptyMessageDelayed(0, delayMillis);
  }
}
