/*
 * Click handler that logs a "pend_bill" action of type "bill_amt", then requests the outstanding
 * postpaid bill for one SIM serial and account key through the default USSD manager proxy.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class PendingBillClick extends MuClickListener {

    final SimDetailFragment fragment;
    final String simSerial;
    final String accountKey;

    PendingBillClick(SimDetailFragment fragment, String simSerial, String accountKey) {
        super();
        this.fragment = fragment;
        this.simSerial = simSerial;
        this.accountKey = accountKey;
    }

    @Override
    public void onMuClick(View view) {
        Bundle data = new Bundle(1);
        data.putString("type", "bill_amt");
        this.fragment.logAction("pend_bill", data);
        // The request id returned by getPostpaidEntry is stored on the fragment in billReqId.
        this.fragment.billReqId = UssdManagerProxy.getDefault(SimDetailFragment.muInstance).getPostpaidEntry(SimDetailFragment.muInstance, this.fragment, this.simSerial, this.accountKey, "OUTSTANDING_BILL");
    }
}
