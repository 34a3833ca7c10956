package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

/**
 * A usage row of the bill: opens or closes its details table and turns its arrow.
 */
public final class RowClickListener extends MuClickListener {

    final BillActivity activity;
    final View detailsTable;
    final View toggleButton;
    final Bundle params;

    public RowClickListener(BillActivity activity, View detailsTable, View toggleButton, Bundle params) {
        this.activity = activity;
        this.detailsTable = detailsTable;
        this.toggleButton = toggleButton;
        this.params = params;
    }

    @Override
    public void onMuClick(View v) {
        // The arrow turns to -90 when the details open and back to 90 when they close.
        if (detailsTable.getVisibility() == View.GONE) {
            detailsTable.setVisibility(View.VISIBLE);
            toggleButton.setRotation(-90);
            BillActivity.logActionWithBundle(activity, "shw_usg_dtl", params);
        } else {
            detailsTable.setVisibility(View.GONE);
            toggleButton.setRotation(90);
            BillActivity.logActionWithBundle(activity, "hid_usg_dtl", params);
        }
    }
}
