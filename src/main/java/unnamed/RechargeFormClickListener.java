/*
 * Forwards each click from the card's views to RechargeForm.handleClick, which switches on the
 * view id.
 */
package unnamed;

import android.view.View;

final class RechargeFormClickListener extends MuClickListener {

    final RechargeForm form;

    RechargeFormClickListener(RechargeForm form) {
        this.form = form;
    }

    @Override
    public void onMuClick(View view) {
        form.handleClick(view);
    }
}
