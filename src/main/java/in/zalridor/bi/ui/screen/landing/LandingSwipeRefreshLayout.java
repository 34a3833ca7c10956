/*
 * SwipeRefreshLayout that decides whether a pull may start refreshing by asking a separately
 * registered view whether it can still scroll up.
 */
package in.zalridor.bi.ui.screen.landing;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class LandingSwipeRefreshLayout extends SwipeRefreshLayout {

  private View childScrollView = null;

  public LandingSwipeRefreshLayout(Context context) {
    super(context);
  }

  public LandingSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setChildScrollView(View childScrollView) {
    this.childScrollView = childScrollView;
  }

  @Override
  public boolean canChildScrollUp() {
    // With no view registered this returns false, so a pull always refreshes; the -1 checks upward
    // scrolling.
    return this.childScrollView == null ? false : ViewCompat.canScrollVertically(this.childScrollView, -1);
  }
}
