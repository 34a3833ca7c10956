/*
 * Handles the plan button shown for unhealthy accounts: logs rech_pack and opens the plan browser
 * for the captured SIM serial and plan tag, passing "adhoc" as the last argument. The dialog's
 * hosting activity must be a BaseActivity for the cast to succeed.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class OpenPlanBrowserClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;
    final String simSerial;
    final SuggestionCategory planTag;

    OpenPlanBrowserClickListener(AccountDetailsDialog accountDetailsDialog, String simSerial,
                                 SuggestionCategory planTag) {
        super();
        this.dialog = accountDetailsDialog;
        this.simSerial = simSerial;
        this.planTag = planTag;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("rech_pack");
        RechargeUtils.openPlanBrowser((BaseActivity) this.dialog.getActivity(), this.simSerial,
                this.planTag, "adhoc");
    }
}
