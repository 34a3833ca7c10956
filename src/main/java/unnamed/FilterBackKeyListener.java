/*
 * Key listener on the fragment's content view. While the filter bottom sheet is expanded, a back
 * key press collapses the sheet instead. In every other case it returns false, so the key is
 * handled as usual.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.view.KeyEvent;
import android.view.View;

final class FilterBackKeyListener implements View.OnKeyListener {

    final RechargePlanFragment fragment;
    final BottomSheetBehavior sheet;

    FilterBackKeyListener(RechargePlanFragment fragment, BottomSheetBehavior sheet) {
        this.fragment = fragment;
        this.sheet = sheet;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    fragment.logAction("filter_back");
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Returning true consumes the press so it goes no further. Only ACTION_DOWN is
                    // checked, so the matching ACTION_UP falls through to false.
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
