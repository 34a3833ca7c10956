/*
 * Click handler that logs "filter_outside" and sets the filter sheet to collapsed, whatever state
 * it was in.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

final class OutsideClickCollapser extends MuClickListener {

    final InboxFragment owner;
    final BottomSheetBehavior sheetBehavior;
    OutsideClickCollapser(InboxFragment owner, BottomSheetBehavior sheetBehavior) {
        this.owner = owner;
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("filter_outside");
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
