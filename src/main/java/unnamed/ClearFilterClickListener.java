/*
 * Clears the fragment's filter selection and applies the now-empty selection to the plan list. It
 * then throws away the filter panel and builds a new one, so every chip is bound again against the
 * empty list and shows as unselected.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class ClearFilterClickListener extends MuClickListener {

    final RechargePlanFragment fragment;
    final View rootView;

    ClearFilterClickListener(RechargePlanFragment rechargePlanFragment, View contentView) {
        this.fragment = rechargePlanFragment;
        this.rootView = contentView;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("clear_filter");
        fragment.selectedFilters.clear();
        fragment.applyFilters(rootView);

        // The panel is rebuilt only after the clear. createFilterPanel decides each chip's state
        // from selectedFilters, so it must read the empty list.
        ViewGroup filterContainer = (ViewGroup) rootView.findViewById(R.id.filterlayoutid);
        filterContainer.removeAllViews();
        View filterLayout = fragment.createFilterPanel(rootView, filterContainer);
        filterContainer.addView(filterLayout);
    }
}
