/*
 * Takes the user from a not-subscribed result to the recharge plan browser for the same number.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class PlaybackRechargeClick extends MuClickListener {

    final PlaybackResultLoader loader;


    PlaybackRechargeClick(PlaybackResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("recharge");
        // The host is dismissed first. Its activity must be a BaseActivity or the cast throws
        // ClassCastException, and the plan tag comes from the account type and the loader's plans.
        loader.host.dismiss();
        RechargeUtils.openPlanBrowser(
                (BaseActivity)loader.host.getActivity(), loader.number, loader.type.getPlanTag(loader.plans), "ussdPull");
    }
}
