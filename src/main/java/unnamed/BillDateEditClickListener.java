/*
 * Click handler attached to the bill-date input of BillDateStep; a click performs no action.
 */
package unnamed;

import android.view.View;

final class BillDateEditClickListener extends MuClickListener {
    final BillDateStep step;

    BillDateEditClickListener(BillDateStep step) {
        this.step = step;
    }

    @Override
    public void onMuClick(View view) {

    }
}
