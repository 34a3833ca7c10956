/*
 * Keeps a TabLayout and a ViewPager in step for a BasePagerActivity: selecting or reselecting a
 * tab gives its label the selected colour and moves the pager to that tab's position, while
 * unselecting gives it the unselected colour and records its position as the activity's previous
 * page. Colours come from the activity's environment through BasePagerActivity.getMuOf.
 */
package unnamed;

import android.support.design.widget.TabLayout.Tab;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BasePagerActivity;

public final class PagerTabSelectionListener extends MuTabSelectedListener {

    final BasePagerActivity pagerActivity;
    final ViewPager viewPager;

    public PagerTabSelectionListener(BasePagerActivity pagerActivity, ViewPager viewPager) {
        this.pagerActivity = pagerActivity;
        this.viewPager = viewPager;
    }

    @Override
    public void onMuTabSelected(final Tab tab) {
        int position = tab.getPosition();
        // Every tab needs a custom view holding a TextView with id ttv_tab; otherwise this line
        // throws.
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.ttv_tab);
        textView.setTextColor(BasePagerActivity.getMuOf(pagerActivity).screen.getColor(R.color.selected_tab));
        // Moves the pager to the page at the selected tab's index.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onMuTabUnselected(Tab tab) {
        int position = tab.getPosition();
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.ttv_tab);
        textView.setTextColor(BasePagerActivity.getMuOf(pagerActivity).screen.getColor(R.color.unselected_tab));
        // Stores the position of the tab being left as the activity's previous page.
        BasePagerActivity.setPreviousPage(pagerActivity, position);
    }

    @Override
    public void onMuTabReselected(Tab tab) {
        // Repeats the selected colour and page move of onMuTabSelected, but leaves the previous
        // page unchanged.
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.ttv_tab);
        textView.setTextColor(BasePagerActivity.getMuOf(pagerActivity).screen.getColor(R.color.selected_tab));
        viewPager.setCurrentItem(tab.getPosition());
    }

}
