/*
 * Opens a past recharge record from the bill screen. It logs the click, then passes the SIM serial
 * and the record's date range to RechargeUtils. The lookup is by recharge id or by plan JSON,
 * depending on whether plan data is present.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;
import in.zalridor.mu.ds.Json;

public final class PastRecordClickListener extends MuClickListener {

    final BillActivity activity;
    final Json planJson;
    final int rcId;
    final String startDate;
    final String endDate;

    public PastRecordClickListener(BillActivity activity, Json planJson, int rcId, String start, String end) {
        this.activity = activity;
        this.planJson = planJson;
        this.rcId = rcId;
        this.startDate = start;
        this.endDate = end;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("past_rec");
        // If the plan JSON is null or empty, the lookup uses rcId with the flags true, true.
        // Otherwise it uses planJson with false, true. Both calls pass "billFragment" as the
        // source label.
        if (planJson == null || planJson.isEmpty()) {

            RechargeUtils.handleClickForRc(activity, BillActivity.getSimSerial(activity), rcId,
                    null, startDate, endDate, "billFragment", true, true);
        } else {

            RechargeUtils.handleClickForPlanId(activity, BillActivity.getSimSerial(activity), planJson,
                    null, startDate, endDate, "billFragment", false, true);
        }
    }
}
