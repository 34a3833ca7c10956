/*
 * Binds a suggested-plan row from a plan JSON. It fills validity, price, cost and a description,
 * then rebuilds the tag strip from the plan's tags and the category tag. A TOP UP tag is appended
 * at the end when getFinalRechargeTags asks for it. Unlike the browser row, it adds no NEW or BEST
 * tags and hides the divider.
 */
package unnamed;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Row for a suggested plan. It always binds as a past recharge, always hides the badge and passes
 * no filters, so no tag is drawn selected.
 */
final class SuggestedPlanHolder extends BaseRechargeHolder {

	final View container;
	final TextView rechargeCost;
	final TextView sellingPrice;
	final TextView talktime;
	final TextView validity;
	final ViewGroup tagsContainer;
	final View divider;
	final View badge;

	SuggestedPlanHolder(BaseActivity activity, View itemView) {
		super(activity, itemView);
		container = itemView.findViewById(R.id.container);
		sellingPrice = (TextView) itemView.findViewById(R.id.selling_price);
		rechargeCost = (TextView) itemView.findViewById(R.id.recharge_cost);
		talktime = (TextView) itemView.findViewById(R.id.talktime);
		validity = (TextView) itemView.findViewById(R.id.validity);
		tagsContainer = (ViewGroup) itemView.findViewById(R.id.tags_container);
		divider = itemView.findViewById(R.id.divider);
		badge = itemView.findViewById(R.id.plan_badge);

		attachClickListener(container);
	}


	void bindSuggested(String simSerial, String opCode, String crCode, String rechargeAccount,
			Json planJson, boolean quickRecharge, SuggestionCategory planTag) {
		super.bind(simSerial, opCode, crCode, rechargeAccount, planJson, quickRecharge, true);
		// A missing rc or talktime defaults to -Double.MAX_VALUE, so a missing talktime keeps the
		// plan text.
		double rechargeValue = planJson.optDouble("rc", -Double.MAX_VALUE);
		String description = planJson.optString("planText", null);
		double talktime = planJson.optDouble("talktime", -Double.MAX_VALUE);
		Pair<String, String> priceAndCost = AccountUtils.getRechargeCost(rechargeValue, true);

		validity.setVisibility(View.VISIBLE);
		validity.setText(RechargeUtils.getPlanValidity(planJson));
		sellingPrice.setText(priceAndCost.second);
		rechargeCost.setText(priceAndCost.first);

		// Blank plan text with positive talktime shows talktime divided by 100, so 2500 displays
		// as 25.
		String description1
				= RechargeUtils.helper.string.isBlank(description) && talktime > 0 ?
				RechargeUtils.helper.screen.getString
				(R.string.talktime_with_free_caller_tunes, RechargeUtils.helper.number
						.roundStripped(talktime / 100)) : description;

		this.talktime.setText(description1);
		// The operator chosen here decides which labels addRechargeTags looks up for the tags.
		Json sim = RechargeUtils.helper.ui.uiState.findVaadukaSimBySerial(simSerial);
		// Takes the operator from the matched SIM. Without one, it uses opCode.
		String op = sim == null ? opCode : sim.getString("op");

		badge.setVisibility(View.GONE);

		Pair<List<String>, Boolean> suggestFilterPair = RechargeTag.getFinalRechargeTags(planTag,
				planJson.optStringList("tags"));
		// addRechargeTags clears the container before adding, so it must run before addTopupTag.
		RechargeUtils.addRechargeTags(activity, tagsContainer, suggestFilterPair.first, op, new ArrayList<>());
		if (suggestFilterPair.second) {
			RechargeUtils.addTopupTag(activity, tagsContainer);
		}
		// INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
		divider.setVisibility(View.INVISIBLE);
	}
}
