/*
 * Scroll listener that logs "news_scroll" each time the list leaves idle or moves between dragging
 * and settling, so one swipe can log more than once.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

final class ScrollLogListener extends RecyclerView.OnScrollListener {

    final InboxFragment owner;

    ScrollLogListener(InboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        super.onScrollStateChanged(recyclerView, newState);

        if (newState != RecyclerView.SCROLL_STATE_IDLE) {

            owner.logAction("news_scroll");
        }
    }
}
