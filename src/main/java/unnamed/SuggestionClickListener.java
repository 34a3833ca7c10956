/*
 * Handles a tap on a suggested plan amount: with a blank number it asks for one through the
 * fragment's dialog, passing the plan and marking it as not an old recharge; otherwise it opens
 * that plan's details directly.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

final class SuggestionClickListener extends MuClickListener {

    final String number;
    /**
     * The suggestion Json taken from the reminder, passed on unchanged.
     */
    final Json plan;
    final String connectionName, virtualNumber;
    final FamilyRechargeFragment fragment;

    SuggestionClickListener(FamilyRechargeFragment mFamilyRechargeFragment, String number, Json plan, String connectionName, String virtualNumber) {
        super();
        this.fragment = mFamilyRechargeFragment;
        this.number = number;
        this.plan = plan;
        this.connectionName = connectionName;
        this.virtualNumber = virtualNumber;
    }

    @Override
    public void onMuClick(View view) {
        if (FamilyRechargeFragment.__.string.isBlank(number)) {
            fragment.showAskNumberDialog(plan, connectionName, virtualNumber, "reminder", false);
        } else {
            FamilyRechargeFragment.__.log.error("Clicked");
            RechargeUtils.openPlanDetails((BaseActivity) fragment.getActivity(), plan, number, connectionName, virtualNumber, "reminder", false, false);
        }
    }
}
