/*
 * Click handler that logs "pay_post_bill" and then only shows a toast with the
 * post_bill_payment_desc text; it starts no payment flow.
 */
package unnamed;

import android.view.View;

final class PayPostBillClick extends MuClickListener {

    final SimDetailFragment fragment;

    PayPostBillClick(SimDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {
        this.fragment.logAction("pay_post_bill");
        SimDetailFragment.muInstance.screen.showToast(this.fragment.getString(R.string.post_bill_payment_desc));
    }
}
