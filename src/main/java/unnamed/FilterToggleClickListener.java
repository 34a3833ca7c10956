/*
 * Click handler for the floating filter button. It expands the sheet when it is collapsed and
 * collapses it otherwise, then logs which way it went under filter_state.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class FilterToggleClickListener extends MuClickListener {
    final RechargePlanFragment fragment;
    final BottomSheetBehavior sheet;

    FilterToggleClickListener(RechargePlanFragment fragment, BottomSheetBehavior sheet) {
        this.fragment = fragment;
        this.sheet = sheet;
    }

    @Override
    public void onMuClick(View v) {
        Bundle b = new Bundle(1);
        // Any state other than collapsed, such as dragging or settling, counts as open, so the
        // click collapses the sheet.
        if (sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // Expand bottom sheet
            sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            b.putString("filter_state", "filter_exp");
        } else {
            // Collapse bottom sheet
            sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            b.putString("filter_state", "filter_col");
        }

        fragment.logAction("filter_plans", b);
    }
}
