/*
 * Turns a bottom sheet's state changes into filter actions on the fragment. On collapse, it joins
 * the selected filters with "|", logs them in 36-character bundle entries, hides the filter panel,
 * sets the filter icon and applies the filters. On expand, it logs that too, shows the panel and
 * sets the close icon.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class FilterSheetCallback2 extends BottomSheetBehavior.BottomSheetCallback {

    final RechargePlanFragment fragment;
    final View filterPanel;
    /**
     * Passed to the fragment when the icon is set and when the filters are applied.
     */
    final View rootView;

    FilterSheetCallback2(RechargePlanFragment fragment, View filterPanel, View rootView) {
        this.fragment = fragment;
        this.filterPanel = filterPanel;
        this.rootView = rootView;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

            Bundle b = new Bundle(1);
            //add selected tag(s) to log
            if (fragment.selectedFilters != null && !fragment.selectedFilters.isEmpty()) {
                String str = "";
                for (int i = 0; i < fragment.selectedFilters.size(); i++) {
                    str += (fragment.selectedFilters.get(i));
                    if (i < fragment.selectedFilters.size() - 1)
                        str += "|";
                }

                // Shorter strings go in "tags0"; longer ones are cut into 36-character chunks, so
                // an 80-character string yields tags0 and tags1 (36 each) and tags2 (8).
                int filter_value_len = 36;
                if (str.length() < filter_value_len)
                    b.putString("tags0", str);
                else {
                    List<String> strings = new ArrayList<>();
                    int index = 0;
                    while (index < str.length()) {
                        strings.add(str.substring(index, Math.min(index + filter_value_len, str.length())));
                        index += filter_value_len;
                    }

                    for (int i = 0; i < strings.size(); i++)
                        b.putString("tags" + i, (strings.get(i)));
                }

            }
            // Logged even with no filters selected, then with an empty bundle.
            fragment.logAction("apply_filter", b);

            // Hide shadow, reset fab icon to filter
            filterPanel.setVisibility(View.GONE);
            fragment.setFilterButtonIcon(rootView, R.string.filter_icon);
            fragment.applyFilters(rootView);
        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.logAction("filter_exp");

            // Show shadow, switch fab icon to close
            filterPanel.setVisibility(View.VISIBLE);
            fragment.setFilterButtonIcon(rootView, R.string.close_icon);
        }
    }

    /**
     * Slide progress is ignored; only settled states trigger actions.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
