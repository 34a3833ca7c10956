/*
 * Handles a tap on an old recharge amount: it reads the recharge Json stored in the view's
 * rechargeLayout tag and then asks for a number, opens details for the stored plan, or opens
 * details from the amount alone.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

final class OldRechargeClickListener extends MuClickListener {

    final String number, connectionName, virtualNumber;
    final FamilyRechargeFragment fragment;

    OldRechargeClickListener(FamilyRechargeFragment mFamilyRechargeFragment, String number, String connectionName, String virtualNumber) {
        super();
        this.fragment = mFamilyRechargeFragment;
        this.number = number;
        this.connectionName = connectionName;
        this.virtualNumber = virtualNumber;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("rch_entry_old");
        Json response = (Json) view.getTag(R.id.rechargeLayout);
        Json planJson = response.optJson("planJson");

        // With a blank number the dialog is shown with the stored plan and flagged as an old
        // recharge.
        if (FamilyRechargeFragment.__.string.isBlank(number)) {
            fragment.showAskNumberDialog(planJson, connectionName, virtualNumber, "reminder", true);
        } else if (planJson != null && !planJson.isEmpty()) {
            planJson = RechargeUtils.getRechargePackJson(planJson, false, connectionName, virtualNumber);
            RechargeUtils.openPlanDetails((BaseActivity) fragment.getActivity(), planJson, number, connectionName, virtualNumber, "reminder", false, true);
        } else {
            int rc = response.getInt("rc");
            RechargeUtils.openPlanDetails((BaseActivity) fragment.getActivity(), rc, number, connectionName, virtualNumber, "reminder", true, true);
        }
    }
}
