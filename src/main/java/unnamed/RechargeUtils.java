/*
 * Shared helpers for the recharge plan screens. They build the coloured tag views in a row, format
 * validity text and pick suggested plans. They also turn a raw plan record into the flat plan JSON
 * the rows read, and open the browser and details screens with their argument bundles. Strings,
 * drawables, settings, logging and navigation all come through the one helper environment. Rows
 * call addRechargeTags first, since it clears the container, and then the add*Tag methods add
 * extra tags around it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.bi.ui.screen.rechargepay.RechargePlanDetailsActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class RechargeUtils {

	/**
	 * The holders also reach strings, screen resources and SIM lookup through this shared
	 * environment.
	 */
	static final MuEnvironment helper =
			MuEnvironment.get("RechargeUtils");

	/**
	 * Day count meaning unlimited validity in both getPlanValidity overloads. Larger day counts
	 * are not shown as days.
	 */
	public static final int MAX_DAYS = 9999;

	/**
	 * With the BEST filter applied, the tag is solid with black text; otherwise it is outlined
	 * green. It goes in at index 0 so it leads the strip.
	 */
	static void addBestTag(BaseActivity activity, ViewGroup tagsContainer, boolean selected) {
		TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.recharge_tag,
				tagsContainer, false);
		int backgroundDrawable = selected ? R.drawable.tag_background_solid_green :
				R.drawable.tag_background_green;
		int color = selected ? R.color.black100 : R.color.green100;
		tagView.setText(R.string.best);
		tagView.setBackground(helper.screen.getDrawable(backgroundDrawable));
		tagView.setTextColor(helper.screen.getColor(color));
		tagsContainer.addView(tagView, 0);
	}

	/**
	 * Works like addBestTag but with orange colours. A NEW tag added before a BEST tag ends up
	 * behind it, because both insert at index 0.
	 */
	static void addNewTag(BaseActivity activity, ViewGroup tagsContainer, boolean selected) {
		TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.recharge_tag,
				tagsContainer, false);
		int backgroundDrawable = selected ? R.drawable.tag_background_solid_orange :
				R.drawable.tag_background_orange;
		int color = selected ? R.color.black100 : R.color.red100;
		tagView.setText(R.string.new_star);
		tagView.setBackground(helper.screen.getDrawable(backgroundDrawable));
		tagView.setTextColor(helper.screen.getColor(color));
		tagsContainer.addView(tagView, 0);
	}

	/**
	 * Appended at the end of the strip, and its look never depends on filters.
	 */
	static void addTopupTag(BaseActivity activity, ViewGroup tagsContainer) {
		TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.recharge_tag,
				tagsContainer, false);
		tagView.setText(R.string.top_up);
		tagView.setBackground(helper.screen.getDrawable(R.drawable.tag_background_orange_solid));
		tagView.setTextColor(helper.screen.getColor(R.color.orange100));
		tagsContainer.addView(tagView, tagsContainer.getChildCount());
	}

	/**
	 * A plan counts as suggested only when its "type" is "suggested_recharge" and the global
	 * "rmdLearningComplete" setting is true. Until that setting is true, no plan gets the badge or
	 * the BEST tag.
	 */
	static boolean isSuggestedRecharge(Json rechargeJson) {
		Boolean rmdLearningComplete =
				(Boolean) helper.app.getGlobalSetting("rmdLearningComplete", Boolean.FALSE);
		String type = rechargeJson.optString("type", null);
		boolean isSuggestedRecharge =
				helper.string.equals(type, "suggested_recharge");
		return rmdLearningComplete && isSuggestedRecharge;
	}

	public static String getPlanValidity(Json planJson) {
		String validityText = planJson.optString("validityText", null);
		// Converts stored milliseconds to whole days by truncating division: 2419200000 ms gives
		// 28, and 43200000 ms (half a day) gives 0. A missing value defaults to Long.MIN_VALUE and
		// stays negative.
		long serviceValidity = planJson.optLong("validity", Long.MIN_VALUE) / (24 * 60 * 60 * 1000);

		String strValidity = "";
		// Only 1 to MAX_DAYS days is shown from the number, with 9999 shown as unlimited. Any
		// other value, including zero or a missing one, falls back to validityText or an empty
		// string.
		if (serviceValidity > 0 && serviceValidity <= MAX_DAYS) {
			if (serviceValidity == MAX_DAYS) {
				strValidity = helper.screen.getString(R.string.unlimited_validity);
			} else {
				int validityId;
				// One day uses a singular string. Any other count formats days_validity with that
				// count, for example 28.
				if (serviceValidity == 1) {
					validityId = R.string.one_day;
				} else {
					validityId = R.string.days_validity;
				}
				strValidity = helper.app.getContext().getString(validityId, new Long
						(serviceValidity));
			}
		} else {
			strValidity = helper.string.isNotBlank(validityText) ? validityText : "";
		}
		return strValidity;
	}

	/**
	 * Counts the days from serviceValidity to validity, both in milliseconds, including the start
	 * day. A negative input gives the not-available text, and a validity equal to MAX_DAYS gives
	 * the unlimited text.
	 */
	public static String getPlanValidity(long serviceValidity, long validity) {
		if (serviceValidity < 0 || validity < 0) {
			return helper.screen.getString(R.string.not_available);
		}
		if (validity == MAX_DAYS) {
			return helper.screen.getString(R.string.unlimited_validity);
		}
		// For a gap of 172800000 ms, the division gives 2, plus 1 for the start day, so the result
		// is 3 days.
		int validityDays = (int) Math.ceil((validity - serviceValidity) / (24 * 60 * 60 * 1000)) + 1;
		int validityId;
		if (validityDays == 1) {
			validityId = R.string.one_day;
		} else {
			validityId = R.string.days_validity;
		}
		return helper.app.getContext().getString(validityId, validityDays);
	}

	/**
	 * Rebuilds the strip from tag ids. Each id becomes a label for the current operator, and an id
	 * with no label is logged as a data bug and skipped.
	 */
	static void addRechargeTags(Context context, ViewGroup tagsContainer,
			List<String> tags, String currentOp, List<RechargeFilter> filters) {
		tagsContainer.removeAllViews();
		for (String tag : tags) {
			String tagValue = RechargeTag.getValue(currentOp, tag);
			if (helper.string.isBlank(tagValue)) {
				helper.dataBug("MISSING_RECHARGE_TAG", "Recharge tag missing for Id : {}", tag);
				continue;
			}
			// The top-up tag is left to addTopupTag, which callers append at the end when
			// getFinalRechargeTags asks for it.
			if (helper.string.equals(tag, RechargeTag.TOPUP.getId())) {
				continue;
			}
			int priority = RechargeTag.getPriority(tag);
			TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout
					.recharge_tag, tagsContainer, false);
			tagView.setText(tagValue);
			// a tag is highlighted when one of the applied filters matches it
			boolean selected = false;
			for (RechargeFilter rechargeFilter : filters) {
				String filterId = rechargeFilter.getId();
				if (filterId != null && helper.string.equals(filterId, tag)) {
					selected = true;
					break;
				}
			}
			int backgroundDrawable;
			int color;
			// A selected tag gets solid orange with black text. Otherwise, positive priority gets
			// the priority drawable with orange40 text, and any other tag gets the orange_solid
			// drawable with orange100 text.
			if (selected) {
				backgroundDrawable = R.drawable.tag_background_solid_orange;
				color = R.color.black100;
			} else {
				backgroundDrawable = priority > 0 ?
						R.drawable.tag_background_priority :
						R.drawable.tag_background_orange_solid;
				color = priority > 0 ? R.color.orange40 : R.color.orange100;
			}
			tagView.setBackground(helper.screen.getDrawable(backgroundDrawable));
			tagView.setTextColor(helper.screen.getColor(color));
			// addView without an index appends, so the strip keeps the order of the tags list.
			tagsContainer.addView(tagView);
		}
	}

	/**
	 * Forwards every argument unchanged to the openPlanDetails overload that parcels the whole
	 * plan.
	 */
	static void openPlanDetailsFromJson(BaseActivity activity, Json planJson, String
			number, String opCode, String crCode, String source,
			boolean quickRecharge, boolean pastRecharge) {
		openPlanDetails(activity, planJson, number, opCode, crCode, source, quickRecharge,
				pastRecharge);
	}

	/**
	 * When number is blank, the account number comes from the SIM found by serial. If no such SIM
	 * exists, the blank number is passed on. The plan id reaches details as "planIdParcel".
	 */
	public static void handleClickForPlanId(BaseActivity activity, String simSerial,
			Json planIdJson, String
					number, String opCode, String crCode, String source, boolean quickRecharge,
			boolean pastRecharge) {
		String rechargeAccount = number;
		if (helper.string.isBlank(number)) {
			Json vadukaSim = helper.ui.uiState.findVaadukaSimBySerial(simSerial);
			if (vadukaSim != null) {
				rechargeAccount = vadukaSim.optString("number", null);
			}
		}
		openPlanDetails(activity, simSerial, planIdJson, rechargeAccount, opCode, crCode, source,
				quickRecharge, pastRecharge);
	}

	/**
	 * Resolves the number the same way as handleClickForPlanId, but opens details with only the
	 * amount.
	 */
	public static void handleClickForRc(BaseActivity activity, String simSerial, int rc,
			String number, String opCode, String crCode, String source,
			boolean quickRecharge, boolean pastRecharges) {
		String rechargeAccount = number;
		if (helper.string.isBlank(number)) {
			Json vadukaSim = helper.ui.uiState.findVaadukaSimBySerial(simSerial);
			if (vadukaSim != null) {
				rechargeAccount = vadukaSim.optString("number", null);
			}
		}
		openPlanDetails(activity, rc, rechargeAccount, opCode, crCode, source, quickRecharge,
				pastRecharges);
	}


	// ranks plans by how many of the given tags they carry, most matches first
	public static JsonArray getSuggestions(List<Json> plans, JsonArray userTags, int suggestionCount) {
		// Null or empty plans give an empty result. Null user tags count as no tags, so every plan
		// scores 0.
		if (plans == null || plans.isEmpty()) {
			return new JsonArray();
		}
		if (userTags == null) {
			userTags = new JsonArray();
		}
		// Each plan gets an "OCCURANCE" count of the user tags it carries. For example, a plan
		// tagged [a, b] against user tags [b, c] scores 1. The count is written into the caller's
		// plan objects.
		for (Json planj : plans) {
			List<String> tags = planj.optStringList("tags");
			int occurrence = 0;
			for (Object tag : userTags) {
				if (tags.contains(tag)) {
					occurrence++;
				}
			}
			planj.put("OCCURANCE", occurrence);
		}
		// Sorts the caller's list in place with OccurrenceComparator, then keeps at most
		// suggestionCount plans. With 10 plans and a count of 3, the first 3 after sorting are
		// returned.
		Collections.sort(plans, new OccurrenceComparator());
		return new JsonArray(plans.subList(0, Math.min(plans.size(), suggestionCount)));
	}

	/**
	 * Opens the browser for a SIM. The category is passed by its name (or null), and the filters
	 * as a string list.
	 */
	public static void openPlanBrowser(BaseActivity activity, String simSerial,
			SuggestionCategory planTag
			, String source, ArrayList<String> filters) {
		Bundle args = new Bundle(4);
		args.putString("simSerial", simSerial);
		args.putString("planTag", planTag != null ? planTag.name : null);
		args.putString("source", source);
		args.putStringArrayList("filters", filters);
		helper.ui.navigator.invokeActivity(activity, RechargeBrowserActivity.class, args);
	}

	/**
	 * Same as the overload above but without filters.
	 */
	public static void openPlanBrowser(BaseActivity activity, String simSerial,
			SuggestionCategory planTag
			, String source) {
		Bundle args = new Bundle(3);
		args.putString("simSerial", simSerial);
		args.putString("planTag", planTag != null ? planTag.name : null);
		args.putString("source", source);
		helper.ui.navigator.invokeActivity(activity, RechargeBrowserActivity.class, args);
	}

	/**
	 * Opens the browser by operator and circle codes, under the keys "op" and "cr", instead of a
	 * SIM serial.
	 */
	public static void openPlanBrowser(BaseActivity activity, String opCode,
			String crCode, SuggestionCategory planTag, String source) {
		Bundle args = new Bundle(4);
		args.putString("op", opCode);
		args.putString("cr", crCode);
		args.putString("planTag", planTag != null ? planTag.name : null);
		args.putString("source", source);
		helper.ui.navigator.invokeActivity(activity, RechargeBrowserActivity.class, args);
	}

	/**
	 * Opens the browser for a given account number, with quickRecharge sent as a boolean.
	 */
	public static void openPlanBrowser(BaseActivity activity, String opCode,
			String crCode, String rechargeAccount, String source, boolean quickRecharge) {
		Bundle args = new Bundle(5);
		args.putString("op", opCode);
		args.putString("cr", crCode);
		args.putString("number", rechargeAccount);
		args.putString("source", source);
		args.putBoolean("quickRecharge", quickRecharge);
		helper.ui.navigator.invokeActivity(activity, RechargeBrowserActivity.class, args);
	}

	/**
	 * Opens the details screen with the whole plan, wrapped in ParcelableJson under "planParcel".
	 * No SIM serial is sent.
	 */
	public static void openPlanDetails(BaseActivity activity, Json planParcel,
			String number, String opCode, String crCode, String source,
			boolean quickRecharge, boolean pastRecharge) {

		helper.log.debug("Inside openPlanDetails 1");
		Bundle bundle = new Bundle(7);
		bundle.putString("number", number);
		bundle.putString("opCode", opCode);
		bundle.putString("crCode", crCode);
		bundle.putString("source", source);
		bundle.putBoolean("quickRecharge", quickRecharge);
		bundle.putBoolean("pastRecharge", pastRecharge);
		bundle.putParcelable("planParcel", new ParcelableJson(planParcel));
		helper.ui.navigator.invokeActivity(activity, RechargePlanDetailsActivity.class, bundle);
	}

	/**
	 * Opens details by plan id. Only the id JSON is parcelled, under "planIdParcel", together with
	 * the SIM serial.
	 */
	public static void openPlanDetails(BaseActivity activity, String simSerial,
			Json planIdParcel, String number, String opCode,
			String crCode, String source, boolean quickRecharge, boolean pastRecharge) {
		helper.log.debug("Inside openPlanDetails 2");
		Bundle bundle = new Bundle(8);
		bundle.putString("simSerial", simSerial);
		bundle.putString("number", number);
		bundle.putString("opCode", opCode);
		bundle.putString("crCode", crCode);
		bundle.putString("source", source);
		bundle.putBoolean("quickRecharge", quickRecharge);
		bundle.putBoolean("pastRecharge", pastRecharge);
		bundle.putParcelable("planIdParcel", new ParcelableJson(planIdParcel));
		helper.ui.navigator.invokeActivity(activity, RechargePlanDetailsActivity.class, bundle);
	}

	/**
	 * Opens details by amount alone, under "amount", with no plan JSON or SIM serial.
	 */
	public static void openPlanDetails(BaseActivity activity, int rc, String number, String opCode,
			String crCode, String source, boolean quickRecharge,
			boolean pastRecharge) {
		helper.log.debug("Inside openPlanDetails 3");
		Bundle bundle = new Bundle(7);
		bundle.putString("number", number);
		bundle.putString("opCode", opCode);
		bundle.putString("crCode", crCode);
		bundle.putString("source", source);
		bundle.putInt("amount", rc);
		bundle.putBoolean("quickRecharge", quickRecharge);
		bundle.putBoolean("pastRecharge", pastRecharge);
		helper.ui.navigator.invokeActivity(activity, RechargePlanDetailsActivity.class, bundle);
	}

	/**
	 * Flattens a plan record with its "_id" block and "currentPlanEdited" block into the JSON that
	 * the plan rows and getPlanValidity(Json) read. It adds operator and circle names for op and
	 * cr.
	 */
	public static Json getRechargePackJson(Json planJson, boolean needValidity, String op, String cr) {
		Json picksPlanJson = new Json();

		Json planIdJson = planJson.optJson("_id");
		Json currentPlanEdited = planJson.optJson("currentPlanEdited");
		boolean isRechargeAllowed = planJson.optBoolean("canERecharge", true);
		int rc = planIdJson.optInt("rc", Integer.MIN_VALUE);
		String mode = planIdJson.optString("mode", null);
		// -1 marks a missing validity. The record's "valText" is stored as "validityText".
		long validity = currentPlanEdited.optLong("validity", -1);
		String planText = currentPlanEdited.optString("planText", null);
		double talktime = currentPlanEdited.optDouble("talktime", 0);
		String validityText = currentPlanEdited.optString("valText", null);
		JsonArray tags = currentPlanEdited.optStringList("tags");

		// When validity is required, a plan with neither a day count nor validity text returns
		// null, so callers must handle null.
		if (validity < 0 && helper.string.isBlank(validityText) && needValidity) {
			return null;
		}

		// validity is given in days, stored in milliseconds
		long durationValidity =
				validity < 0 ? Long.MIN_VALUE : validity * (24 * 60 * 60 * 1000);

		picksPlanJson.put("rc", rc);
		picksPlanJson.put("planId", planIdJson);
		// A missing validity goes in as Long.MIN_VALUE, so getPlanValidity(Json) shows
		// validityText instead. 30 days is stored as 2592000000 ms.
		picksPlanJson.put("validity", durationValidity);
		picksPlanJson.put("planText", planText);
		picksPlanJson.put("validityText", validityText);
		picksPlanJson.put("tags", (Collection) tags);
		picksPlanJson.put("op", op);
		picksPlanJson.put("cr", cr);
		picksPlanJson.put("operator", Operator.getUiOperatorName(op));
		picksPlanJson.put("circle", Circle.getCircleName(cr));
		picksPlanJson.put("canERecharge", isRechargeAllowed);
		picksPlanJson.put("mode", mode);
		// Talktime is stored multiplied by 100 and left out when zero. The rows divide by 100
		// again, so 10.0 is stored as 1000 and shown as 10.
		if (talktime != 0) {
			picksPlanJson.put("talktime", talktime * 100);
		}
		return picksPlanJson;
	}

	/**
	 * Both bounds are inclusive: 5 and 2500 pass, while 4 and 2501 do not.
	 */
	public static boolean validateRechargeAmount(int amount) {
		return amount >= 5 && amount <= 2500;
	}
}
