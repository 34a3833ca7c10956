/*
 * Click handler that logs a "dial_ussd" event of type "unbill_due" and starts the postpaid
 * UNBILLED_DUE USSD entry for the stored SIM serial and account key.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class UnbilledDueClick extends MuClickListener {

  final TalktimeActivity activity;
  final String simSerial;
  final String accountKey;


  public UnbilledDueClick(final TalktimeActivity activity, final String simSerial,
      final String accountKey) {
    this.activity = activity;
    this.simSerial = simSerial;
    this.accountKey = accountKey;
  }

  @Override
  public void onMuClick(final View view) {
    final Bundle bundle = new Bundle(1);
    bundle.putString("type", "unbill_due");
    activity.logAction("dial_ussd", bundle);
    final int postpaidDueAmountUssdCommand =
        UssdManagerProxy.getDefault(TalktimeActivity.checkLaunchState())
            .getPostpaidEntry(TalktimeActivity.checkLaunchState(), activity, simSerial, accountKey,
                "UNBILLED_DUE");
    final int reqId = postpaidDueAmountUssdCommand;
    // The request id is kept on the activity through setUnbilledDueReqId, separate from the id
    // OutstandingBillClick stores for the outstanding bill.
    TalktimeActivity.setUnbilledDueReqId(activity, reqId);
  }
}
