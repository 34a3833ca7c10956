/*
 * Click handler that logs a "dial_ussd" event of type "bill_amnt" and starts the postpaid
 * OUTSTANDING_BILL USSD entry for the stored SIM serial and account key.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class OutstandingBillClick extends MuClickListener {

  final TalktimeActivity activity;
  final String simSerial;
  final String accountKey;


  public OutstandingBillClick(final TalktimeActivity activity, final String simSerial,
      final String accountKey) {
    this.activity = activity;
    this.simSerial = simSerial;
    this.accountKey = accountKey;
  }

  @Override
  public void onMuClick(final View view) {
    final Bundle bundle = new Bundle(1);
    bundle.putString("type", "bill_amnt");
    activity.logAction("dial_ussd", bundle);
    // getPostpaidEntry returns an int request id, not a result; no outcome is handled in this
    // class.
    final int postpaidDueAmountUssdCommand =
        UssdManagerProxy.getDefault(TalktimeActivity.checkLaunchState())
            .getPostpaidEntry(TalktimeActivity.checkLaunchState(), activity, simSerial, accountKey,
                "OUTSTANDING_BILL");
    final int reqId = postpaidDueAmountUssdCommand;
    // UnbilledDueClick repeats these steps with UNBILLED_DUE and its own setter, so the two ids
    // are kept apart.
    TalktimeActivity.setBillAmountReqId(activity, reqId);
  }
}
