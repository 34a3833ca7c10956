/*
 * Click handler that flips the filter sheet: a collapsed sheet is expanded, any other sheet is
 * collapsed, then "filter_cat" is logged.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class FilterToggleClick extends MuClickListener {

    final InboxFragment owner;
    final BottomSheetBehavior sheetBehavior;

    FilterToggleClick(InboxFragment owner, BottomSheetBehavior sheetBehavior) {
        this.owner = owner;
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public void onMuClick(View v) {
        final Bundle params = new Bundle(1);
        // Any state other than collapsed, including dragging or settling, is treated as open and
        // gets collapsed.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            params.putString("filter_state", "filter_exp");
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            params.putString("filter_state", "filter_col");
        }
        owner.logAction("filter_cat");
    }
}
