/*
 * Click handler on the shadow view behind the filter sheet. A tap there logs the action and asks
 * the sheet to collapse, and the sheet's state callback then applies the filters.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class FilterOutsideClickListener extends MuClickListener {

    final RechargePlanFragment fragment;
    final BottomSheetBehavior sheet;

    FilterOutsideClickListener(RechargePlanFragment fragment, BottomSheetBehavior sheet) {
        this.fragment = fragment;
        this.sheet = sheet;
    }

    @Override
    public void onMuClick(View v) {
        fragment.logAction("filter_outside");
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
