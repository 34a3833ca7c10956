/*
 * Makes a whole container row act as the switch's touch target: each click on it flips the
 * switch's checked state.
 */
package unnamed;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class SwitchContainerClickListener extends MuClickListener {

    final BillActivity activity;
    final SwitchCompat switchView;

    public SwitchContainerClickListener(BillActivity activity, SwitchCompat switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onMuClick(View v) {
        BillActivity.checkLaunchState().log.trace("switch container clicked");
        // setChecked with the inverted value triggers the switch's own checked-change listener,
        // just as tapping the switch would.
        switchView.setChecked(!switchView.isChecked());
    }
}
