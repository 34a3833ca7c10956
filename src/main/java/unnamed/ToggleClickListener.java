package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

/**
 * A tap on an open details table of the bill closes it again.
 */
public final class ToggleClickListener extends MuClickListener {

    final BillActivity activity;
    final View detailsTable;
    final View toggleButton;
    final Bundle params;

    public ToggleClickListener(BillActivity activity, View detailsTable, View toggleButton, Bundle params) {
        this.activity = activity;
        this.detailsTable = detailsTable;
        this.toggleButton = toggleButton;
        this.params = params;
    }

    @Override
    public void onMuClick(View v) {
        detailsTable.setVisibility(View.GONE);
        toggleButton.setRotation(90);
        BillActivity.logActionWithBundle(activity, "hid_usg_dtl", params);
    }
}
