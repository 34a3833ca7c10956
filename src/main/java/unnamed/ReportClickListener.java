/*
 * Handles the report button of the recharge row. It copies the captured account and SIM values
 * into a Json, wraps it as ParcelableJson under "feedbackData" and starts FeedbackActivity. All
 * values are fixed when addRechargeRow creates the listener, so later account updates do not reach
 * it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;
import in.zalridor.mu.ds.Json;

final class ReportClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;
    final String key;
    final String op;
    final String cir;
    final String decorated;
    final int rechargeValue;
    final String benefit;
    final AccountType accountType;

    ReportClickListener(AccountDetailsDialog accountDetailsDialog, String accountKey,
                        String operator, String circle, String decorated, int value, String plan,
                        AccountType accountType) {
        super();
        this.dialog = accountDetailsDialog;
        this.key = accountKey;
        this.op = operator;
        this.cir = circle;
        this.decorated = decorated;
        this.rechargeValue = value;
        this.benefit = plan;
        this.accountType = accountType;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("report");
        Json muJson = new Json();
        muJson.put("key", key);
        muJson.put("op", op);
        muJson.put("cir", cir);
        muJson.put("decorated", decorated);
        // This may be Integer.MIN_VALUE when the account had no recharge value.
        muJson.put("rechargeValue", rechargeValue);
        muJson.put("benefit", benefit);

        Bundle bundle = new Bundle(2);
        // RATE accounts are reported as RECHARGE feedback; every other account type is reported as
        // ACCOUNT.
        bundle.putString("feedbackType", accountType == AccountType.RATE ? "RECHARGE" : "ACCOUNT");
        bundle.putParcelable("feedbackData", new ParcelableJson(muJson));
        // The cast requires the hosting activity to be a BasicBaseActivity.
        AccountDetailsDialog.mu.ui.navigator.invokeActivity((BasicBaseActivity) this.dialog.getActivity(), FeedbackActivity.class, bundle);
    }
}
