/*
 * Reacts to the filter bottom sheet's state changes for an InboxFragment. On collapse it logs an
 * apply_filter event carrying the selected tags, hides the filter view, restores the filter icon
 * on the FAB and refreshes the filter views. On expand it logs the expansion, shows the filter
 * view and switches the FAB to a close icon. The owner's selectedTags and inboxView are read when
 * each callback fires, so they must be set before the sheet moves.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class FilterSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final InboxFragment owner;

    final View filterView;
    FilterSheetCallback(InboxFragment owner, View filterView) {
        this.owner = owner;
        this.filterView = filterView;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {

        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

            // Capacity is only a hint: the bundle may get several tag entries, or none, in which
            // case apply_filter is still logged with empty params.
            final Bundle params = new Bundle(1);

            if (owner.selectedTags != null
                    && !owner.selectedTags.isEmpty()) {
                String concatString = "";

                for (int i = 0; i < owner.selectedTags.size(); i++) {
                    concatString += owner.selectedTags.get(i);
                    // The separator goes only between tags, so ["a","b"] becomes "a|b".
                    if(i < owner.selectedTags.size()  - 1){
                        concatString += "|";
                    }
                }
                // Long tag lists are split over several 36-character parameters
                if(concatString.length() < 36){
                    params.putString("tags0", concatString);
                } else{
                    List<String> listOfConcatStrings = new ArrayList<>();
                    // An 80-character string yields chunks [0,36), [36,72) and [72,80), stored as
                    // tags0, tags1 and tags2. A string of exactly 36 lands here and gives a single
                    // tags0, as the short branch would.
                    for(int index = 0; index < concatString.length(); index = index + 36){
                        int endIndex = Math.min(index + 36, concatString.length());
                        listOfConcatStrings.add(concatString.substring(index, endIndex));
                    }
                    for(int i = 0; i < listOfConcatStrings.size(); i++){
                        params.putString("tags" + i, listOfConcatStrings.get(i));
                    }
                }
            }
            owner.logAction("apply_filter", params);
            filterView.setVisibility(View.GONE);
            owner.setFabIcon(owner.inboxView, R.string.filter_icon);
            owner.refreshFilterViews(owner.inboxView);

        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            owner.logAction("filter_exp");
            filterView.setVisibility(View.VISIBLE);
            owner.setFabIcon(owner.inboxView, R.string.close_icon);

        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {}
}
