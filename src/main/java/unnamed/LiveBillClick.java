/*
 * Click handler that logs "live_bill" and asks the owner fragment to open the bill screen.
 */
package unnamed;

import android.view.View;

final class LiveBillClick extends MuClickListener {

    final JioSimFragment owner;

    LiveBillClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("live_bill");
        owner.openBillScreen();
    }
}
