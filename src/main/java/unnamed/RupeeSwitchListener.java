/*
 * Handles the switch between rupees and minutes: it logs swt_on or swt_off under ruppe_switch,
 * changes the usage card title, and reloads the usage section in rupees when checked or in minutes
 * when unchecked.
 */
package unnamed;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class RupeeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final BillActivity activity;

    public RupeeSwitchListener(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        BillActivity.checkLaunchState().log.trace("onCheckedChanged: {}", isChecked);
        Bundle bundle = new Bundle();
        bundle.putString("type", isChecked ? "swt_on" : "swt_off");
        BillActivity.logActionWithBundle(activity, "ruppe_switch", bundle);

        // The title view is looked up inside the statement card on every change, so the card must
        // already hold a usage_card_title view.
        TextView timeUsageTitle = (TextView) BillActivity.getStatementCard(activity).findViewById(R.id.usage_card_title);
        if (isChecked) {

            timeUsageTitle.setText(R.string.money_spent);
            BillActivity.loadUsageSection(activity, "rupees");
        } else {

            timeUsageTitle.setText(R.string.time_spent);
            BillActivity.loadUsageSection(activity, "minutes");
        }
    }
}
