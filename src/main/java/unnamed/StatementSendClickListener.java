package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

/**
 * "Email me this bill" on the statement card: asks for the email and sends the bill.
 */
public final class StatementSendClickListener extends MuClickListener {

    final BillActivity activity;

    public StatementSendClickListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("snd_bill");
        BillActivity.accessEmailBill(activity);
    }
}
