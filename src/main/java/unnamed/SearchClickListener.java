/*
 * Click handler for the search menu entry. It logs the tap, copies the operator, circle code, SIM
 * serial and number from the browser activity into a bundle, and opens the plan search activity
 * with it through the navigator.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.bi.ui.screen.recharge.RechargePlanSearchActivity;

public final class SearchClickListener extends MuClickListener {

    final RechargeBrowserActivity activity;

    public SearchClickListener(RechargeBrowserActivity rechargeBrowserActivity) {
        this.activity = rechargeBrowserActivity;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("menu_search");

        // The capacity of 4 matches the four keys put below, which are the names the search
        // activity is given.
        Bundle bundle = new Bundle(4);
        bundle.putString("opCode", RechargeBrowserActivity.getOp(activity));
        bundle.putString("crCode", RechargeBrowserActivity.getCircleCode(activity));
        bundle.putString("simSerial", RechargeBrowserActivity.getSimSerial(activity));
        bundle.putString("number", RechargeBrowserActivity.getNumber(activity));

        RechargeBrowserActivity.checkLaunchState().ui.navigator.invokeActivity(activity, RechargePlanSearchActivity.class, bundle);
    }

}
