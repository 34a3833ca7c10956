/*
 * Click handler that logs "data_usage" and asks the owner fragment to open the data screen.
 */
package unnamed;

import android.view.View;

final class DataUsageClick extends MuClickListener {

    final JioSimFragment owner;

    DataUsageClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("data_usage");
        owner.openDataScreen();
    }
}
