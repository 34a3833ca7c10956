/*
 * Opens the full plan browser when the suggestions icon is tapped, passing its three stored
 * strings in field order with the "reminder" source and a false flag.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class ViewAllPlansListener extends MuClickListener {

    final String number, connectionName, virtualNumber;
    final FamilyRechargeFragment fragment;

    ViewAllPlansListener(FamilyRechargeFragment mFamilyRechargeFragment, String number, String connectionName, String virtualNumber) {
        super();
        this.fragment = mFamilyRechargeFragment;
        this.number = number;
        this.connectionName = connectionName;
        this.virtualNumber = virtualNumber;
    }

    @Override
    public void onMuClick(View view) {
        RechargeUtils.openPlanBrowser((BaseActivity) fragment.getActivity(), number, connectionName, virtualNumber, "reminder", false);
    }
}
