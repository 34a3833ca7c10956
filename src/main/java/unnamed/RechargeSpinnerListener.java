/*
 * Spinner selection handler for the recharge browser. The last position opens the plan tag info.
 * Any other position picks a SIM slot and restarts the browser with that SIM's serial. Both paths
 * log sel_menu with the chosen type.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class RechargeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final RechargeBrowserActivity activity;
    final int count;
    final List plans;

    public RechargeSpinnerListener(RechargeBrowserActivity rechargeBrowserActivity, int count, List plans) {
        this.activity = rechargeBrowserActivity;
        this.count = count;
        this.plans = plans;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle(1);

        //last entry is the "other" option
        if (position == count - 1) {
            bundle.putString("type", "other");
            activity.logAction("sel_menu", bundle);
            RechargeBrowserActivity.showPlanTagInfo(activity);
            return;
        }

        // Choosing the slot that is already active neither logs nor restarts.
        if (RechargeBrowserActivity.getSimSlot(activity) == position)
            return;

        RechargeBrowserActivity.setSimSlot(activity, position);
        // plans is indexed by the same position as the slots, and each entry must be Json with a
        // "serial" key.
        String serial = ((Json) plans.get(position)).getString("serial");
        bundle.putString("type", SimCallUtils.getAoiSimName(serial));
        activity.logAction("sel_menu", bundle);
        RechargeBrowserActivity.restartWithSimSerial(activity, serial);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
