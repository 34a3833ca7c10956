/*
 * Page-change listener that reacts only to selection: it hides the tab counter for the new page
 * and stores that position in the activity's currentPage.
 */
package unnamed;

import in.zalridor.bi.ui.base.BasePagerActivity;

public final class PagerPageChangeListener extends MuPageChangeListener {
    final BasePagerActivity activity;

    public PagerPageChangeListener(BasePagerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onMuPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
    }

    @Override
    public void onMuPageSelected(int position) {
        // hideTabCounterOf runs before currentPage is updated, so during that call currentPage
        // still holds the page being left.
        BasePagerActivity.hideTabCounterOf(activity, position);
        activity.currentPage = position;
    }

    @Override
    public void onMuPageScrollStateChanged(int state) {
    }
}
