/*
 * Logs a scroll action on the coach activity's language list.
 */
package unnamed;

import android.widget.AbsListView;

import in.zalridor.bi.ui.screen.coach.CoachActivity;

public final class LanguageListScrollListener implements AbsListView.OnScrollListener {

    final CoachActivity activity;

    public LanguageListScrollListener(CoachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        // Any non-idle state counts, so a gesture that goes from touch scroll to fling logs twice.
        // Returning to idle logs nothing.
        if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            this.activity.logAction("lng_scroll");
        }
    }

    /**
     * Per-frame scroll positions are not needed.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
