/*
 * Handles the cancel tap in RechargeOtherDialog by logging other_sim_can and dismissing, which
 * leaves resultCode at 100.
 */
package unnamed;

import android.view.View;

/* package */final class OtherSimCancelListener extends MuClickListener {

    final RechargeOtherDialog dialog;

    OtherSimCancelListener(RechargeOtherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("other_sim_can");
        dialog.dismiss();
    }
}
