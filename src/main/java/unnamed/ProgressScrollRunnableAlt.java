/*
 * Runnable that smooth-scrolls the given ScrollView to the y offset returned by its getBottom, the
 * bottom edge measured in the parent's coordinates.
 */
package unnamed;

import android.widget.ScrollView;

import in.zalridor.bi.ui.screen.rechargepay.RechargeProgressActivity;

public final class ProgressScrollRunnableAlt implements Runnable {

    final RechargeProgressActivity activity;
    final ScrollView scrollView;

    public ProgressScrollRunnableAlt(RechargeProgressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.smoothScrollTo(0, scrollView.getBottom());
    }
}
