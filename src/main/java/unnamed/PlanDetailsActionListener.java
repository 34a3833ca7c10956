/*
 * On click, hands off to RechargePlanDetailsActivity.triggerContinue for the held activity. The
 * clicked view is not used.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.rechargepay.RechargePlanDetailsActivity;

public final class PlanDetailsActionListener extends MuClickListener {

    final RechargePlanDetailsActivity activity;

    public PlanDetailsActionListener(RechargePlanDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        RechargePlanDetailsActivity.triggerContinue(activity);
    }
}
