/*
 * Opens the plan browser for an entry when its button is tapped, logging the action first.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class OpenPlanBrowserListener extends MuClickListener {
    final String number, connectionName, virtualNumber;
    final FamilyRechargeFragment fragment;

    OpenPlanBrowserListener(FamilyRechargeFragment mFamilyRechargeFragment, String number, String connectionName, String virtualNumber) {
        super();
        this.fragment = mFamilyRechargeFragment;
        this.number = number;
        this.connectionName = connectionName;
        this.virtualNumber = virtualNumber;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("rch_entry_new");
        // A blank number selects the overload without a number; otherwise the number is passed
        // along with an extra false flag.
        if (FamilyRechargeFragment.__.string.isBlank(number)) {
            RechargeUtils.openPlanBrowser((BaseActivity) fragment.getActivity(), connectionName, virtualNumber, null, "reminder");
        } else {
            RechargeUtils.openPlanBrowser((BaseActivity) fragment.getActivity(), connectionName, virtualNumber, number, "reminder", false);
        }
    }
}
