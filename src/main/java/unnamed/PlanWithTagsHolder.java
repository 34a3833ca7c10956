/*
 * Binds one plan browser row. It fills validity, price, cost and a description from the plan JSON,
 * and shows the suggestion badge. It then rebuilds the tag strip from the plan's tags, the
 * category tag and the applied filters. The applied filters decide which tags are drawn solid.
 */
package unnamed;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

/**
 * Browser row with tags, a suggestion badge and filter-dependent highlighting. It always binds
 * with pastRecharge false.
 */
final class PlanWithTagsHolder extends BaseRechargeHolder {

	final View container;
	final TextView rechargeCost;
	final TextView sellingPrice;
	final TextView talktime;
	final TextView validity;
	final ViewGroup tagsContainer;
	final View divider;
	final View badge;

	PlanWithTagsHolder(BaseActivity activity, View itemView) {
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

	void bindWithTags(String simSerial, String opCode, String crCode, String rechargeAccount,
			Json planJson, boolean quickRecharge, SuggestionCategory planTag,
			List<RechargeFilter> availableFilters) {
		super.bind(simSerial, opCode, crCode, rechargeAccount, planJson, quickRecharge, false);
		// The -Double.MAX_VALUE defaults mark a missing field. For talktime this makes the
		// talktime > 0 test below fail, so the plan text is kept as is.
		double rechargeValue = planJson.optDouble("rc", -Double.MAX_VALUE);
		String description = planJson.optString("planText", null);
		double talktime = planJson.optDouble("talktime", -Double.MAX_VALUE);
		Pair<String, String> priceAndCost = AccountUtils.getRechargeCost(rechargeValue, true);

		boolean isSuggestedRecharge = RechargeUtils.isSuggestedRecharge(planJson);
		boolean newPlan = planJson.optBoolean("new", false);
		boolean newFilterApplied = false;
		boolean bestFilterApplied = false;

		validity.setVisibility(View.VISIBLE);
		validity.setText(RechargeUtils.getPlanValidity(planJson));
		sellingPrice.setText(priceAndCost.second);
		rechargeCost.setText(priceAndCost.first);


		// When planText is blank and talktime is positive, talktime is shown divided by 100, so a
		// stored 1000 displays as 10. getRechargePackJson stores talktime multiplied by 100. A
		// blank planText with no positive talktime is shown unchanged.
		String description1
				= RechargeUtils.helper.string.isBlank(description) && talktime > 0 ?
				RechargeUtils.helper.screen.getString
				(R.string.talktime_with_free_caller_tunes, RechargeUtils.helper.number
						.roundStripped(talktime / 100)) : description;

		this.talktime.setText(description1);
		// The operator chosen here is passed to addRechargeTags, which looks up each tag's label
		// for that operator.
		Json sim = RechargeUtils.helper.ui.uiState.findVaadukaSimBySerial(simSerial);
		// Takes the operator from the matched SIM. Without one, it uses the opCode value.
		String op = sim == null ? opCode : sim.getString("op");

		badge.setVisibility(isSuggestedRecharge ? View.VISIBLE : View.GONE);

		// The second value of the pair decides whether a TOP UP tag is appended after the others.
		// addRechargeTags itself skips the top-up tag id.
		Pair<List<String>, Boolean> suggestFilterPair = RechargeTag.getFinalRechargeTags(planTag,
				planJson.optStringList("tags"));
		// addRechargeTags clears the container first, so tags from a recycled row do not pile up.
		// Every later tag must be added after this call.
		RechargeUtils.addRechargeTags(activity, tagsContainer, suggestFilterPair.first, op, availableFilters);
		if (suggestFilterPair.second) {
			RechargeUtils.addTopupTag(activity, tagsContainer);
		}

		// Scans the applied filters only so the NEW and BEST tags are drawn solid when their
		// filter is active.
		for (RechargeFilter filter : availableFilters) {
			if (filter == RechargeFilter.BEST) {
				bestFilterApplied = true;
			} else if (filter == RechargeFilter.NEW) {
				newFilterApplied = true;
			}
		}

		// NEW and BEST are both inserted at index 0. BEST is added last, so the strip reads BEST,
		// NEW, the plan's own tags, then TOP UP.
		if (newPlan) {
			RechargeUtils.addNewTag(activity, tagsContainer, newFilterApplied);
		}

		if (isSuggestedRecharge) {
			RechargeUtils.addBestTag(activity, tagsContainer, bestFilterApplied);
		}
	}
}
