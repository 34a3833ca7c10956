/*
 * Handles a tap on a recharge plan row. It reads the bound holder's plan JSON and logs a "plan"
 * action with the operator, circle, amount, suggestion flag and new flag. It then opens the plan
 * details screen, either with the whole plan or by its plan id.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class PlanClickListener extends MuClickListener {

	final BaseRechargeHolder holder;

	PlanClickListener(BaseRechargeHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onMuClick(View view) {
		Json planId = holder.planJson.optJson("planId");
		// A plan without "rc" is logged with -1.
		int rc = holder.planJson.optInt("rc", -1);
		boolean justification =
				RechargeUtils.helper.string.isNotBlank(holder.planJson.optString("justificationText", null));
		boolean newPlan = holder.planJson.optBoolean("new", false);

		Bundle bundle = new Bundle();
		bundle.putString("op", holder.opCode);
		bundle.putString("cir", holder.crCode);
		bundle.putInt("rc", rc);
		bundle.putString("sugg", justification ? "true" : "false");
		bundle.putString("new", newPlan ? "true" : "false");
		holder.activity.logAction("plan", bundle);

		// A plan with justification text, or a row with no SIM serial, opens from its full JSON.
		// Otherwise only the plan id is sent, and handleClickForPlanId fills a blank number from
		// the SIM found by serial.
		if (justification || RechargeUtils.helper.string.isBlank(holder.simSerial)) {
			RechargeUtils.openPlanDetailsFromJson(holder.activity, holder.planJson, holder.number,
					holder.opCode, holder.crCode, "browser", holder.quickRecharge, holder.pastRecharge);
		} else {
			RechargeUtils.handleClickForPlanId(holder.activity, holder.simSerial, planId, holder.number,
					holder.opCode, holder.crCode, "browser", holder.quickRecharge, holder.pastRecharge);
		}
	}
}
