/*
 * Drives a pager's automatic scrolling from messages whose what is 0: it scrolls the pager once
 * with the auto-scroll duration factor, restores the default factor and schedules the next run.
 * The pager is held weakly, so a message arriving after the pager is gone does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import in.zalridor.bi.ui.base.MuScrollableViewPager;

import java.lang.ref.WeakReference;

public final class PagerScrollHandler extends Handler {

  private final WeakReference pagerRef;

  public PagerScrollHandler(MuScrollableViewPager muScrollableViewPager) {
    pagerRef = new WeakReference(muScrollableViewPager);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    switch (msg.what) {
      case 0:
        final MuScrollableViewPager pager = (MuScrollableViewPager) pagerRef.get();
        if (pager != null) {
          MuScrollableViewPager.getScroller(pager)
              .setDurationFactor(MuScrollableViewPager.getAutoScrollFactor(pager));
          pager.scrollOnce();
          MuScrollableViewPager.getScroller(pager)
              .setDurationFactor(MuScrollableViewPager.getDefaultScrollFactor(pager));
          // getDuration is that of the scroll just started with the auto factor; with interval
          // 3000 and duration 1000, the delay passed is 4000.
          MuScrollableViewPager.scheduleScroll(pager,
              MuScrollableViewPager.getScrollInterval(pager)
                  + MuScrollableViewPager.getScroller(pager).getDuration());
        }
    }
  }
} // End of Class
