/*
 * Pages a fixed list of fragments, one per page, and can remove a page at runtime. After a removal
 * it moves the pager to the page before the removed one.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import in.zalridor.bi.ui.screen.moneyline.DeductionDetailActivity;

import java.util.List;

public final class DeductionPagerAdapter extends FragmentStatePagerAdapter {
    final DeductionDetailActivity activity;
    private List pages;

    public DeductionPagerAdapter(DeductionDetailActivity detailActivity, FragmentManager manager, List fragments) {
        super(manager);
        activity = detailActivity;
        pages = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static void removePageAt(DeductionPagerAdapter adapter, ViewPager pager, int position) {
        adapter.removePage(pager, position);
    }

    private void removePage(ViewPager pager, int position) {
        // Detaching and reattaching the adapter makes the pager rebuild its pages from the
        // shortened list.
        pager.setAdapter(null);
        pages.remove(position);
        pager.setAdapter(this);
        // Removing page 3 selects page 2. Removing page 0 stays on page 0.
        pager.setCurrentItem(position == 0 ? 0 : position - 1, true);
    }
}
