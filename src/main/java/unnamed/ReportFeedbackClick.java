/*
 * Opens FeedbackActivity for one pack: it logs the report, copies the pack fields from details and
 * the operator and circle from the current SIM into a new Json, and passes it as ParcelableJson
 * with a feedback type.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;
import in.zalridor.mu.ds.Json;

public final class ReportFeedbackClick extends MuClickListener {
	
	final TalktimeActivity activity;
	final Bundle logParams;
	final Json details;
	final AccountType feedbackType;
	
	public ReportFeedbackClick(TalktimeActivity activity, final Bundle logParams, final Json details, AccountType feedbackType) {		
		this.activity = activity;
		this.logParams = logParams;
		this.details = details;
		this.feedbackType = feedbackType;
	}
	
	@Override
	public void onMuClick(final View v) {
		activity.logAction("report_acc", logParams);
		// Integer.MIN_VALUE marks a missing rechargeValue and is forwarded unchanged, so the
		// receiver gets that sentinel rather than zero.
		int rs = details.optInt("rechargeValue", Integer.MIN_VALUE);
		String packKey = details.optString("decorated", null);
		String packDesc = details.optString("benefit", null);
		String pid = details.optString("key", null);
		String op = TalktimeActivity.getSim(activity).optString("op", null);
		String cir = TalktimeActivity.getSim(activity).optString("cir", null);
		Json feedbackData = new Json();
		feedbackData.put("key", pid);
		feedbackData.put("op", op);
		feedbackData.put("cir", cir);
		feedbackData.put("decorated", packKey);
		feedbackData.put("rechargeValue", rs);
		feedbackData.put("benefit", packDesc);
		// The capacity of 2 matches the two extras put below.
		Bundle extra = new Bundle(2);
		// Only AccountType.RATE maps to "RECHARGE"; every other value, null included, is sent as
		// "ACCOUNT".
		String feedbackMethod = (feedbackType == AccountType.RATE ? "RECHARGE" : "ACCOUNT"); 
		extra.putString("feedbackType", feedbackMethod);
		extra.putParcelable("feedbackData", new ParcelableJson(feedbackData));
		TalktimeActivity.checkLaunchState().ui.navigator.invokeActivity(activity, FeedbackActivity.class, extra);
  }
}
