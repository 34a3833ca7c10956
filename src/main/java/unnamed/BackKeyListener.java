/*
 * Key listener built with the inbox fragment and the filter sheet's behavior. It logs
 * "filter_back" when it acts.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.view.KeyEvent;
import android.view.View;

/**
 * Collapse the filter sheet on consuming back press after expansion
 *
 */
final class BackKeyListener implements View.OnKeyListener {

    final InboxFragment owner;
    final BottomSheetBehavior sheetBehavior;

    BackKeyListener(InboxFragment owner, BottomSheetBehavior sheetBehavior) {
        this.owner = owner;
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        final int action = event.getAction();
        // Only the key-down half is handled; the matching key-up falls through and returns false.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                owner.logAction("filter_back");
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Returning true consumes the press; for other keys or sheet states, false lets
                // back act as usual.
                return true;
            }
        }

        return false;
    }
}
