/*
 * Runnable that smooth-scrolls the given ScrollView so its y offset equals getBottom, the view's
 * bottom edge in its parent's coordinates.
 */
package unnamed;

import android.widget.ScrollView;

import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;

public final class ProgressScrollRunnable implements Runnable {

    final RechargeProgressActivity activity;
    final ScrollView scrollView;

    public ProgressScrollRunnable(RechargeProgressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.smoothScrollTo(0, scrollView.getBottom());
    }
}
